/*
 * JUnit 3 tests for DLinkList, a list whose nodes keep their own previous and next links. Each
 * element type implements DLinkList.Node, and the list reads and sets those links through the
 * getters and setters. Each test builds a fresh list and adds nodes at the head or tail. It then
 * checks size, emptiness and the head and tail, and some tests also check the links between nodes.
 * Most tests print the list before and after the change. No state is shared between tests, so
 * setUp and tearDown do nothing and the order of tests does not matter.
 */
package obvirel.utest;

import junit.framework.TestCase;

import obvirel.data.DLinkList;

public class DLinkListTest extends TestCase {
  /**
   * Node type used by most tests. next and prev hold the neighbours that the list sets through
   * setNext and setPrevious, and tests read them back with getNext and getPrevious to check the
   * chain. toString returns the name, which is what the printed lists show and what test_iterate
   * compares.
   */
  public static class Item implements DLinkList.Node<Item> {
    private Item next;
    private Item prev;
    private String name;

    public Item(String name) {
      this.name = name;
    }
    /**
     * @see obvirel.data.DLinkList.Node#getPrevious()
     */
    public Item getPrevious() {
      return prev;
    }
    /**
     * @see obvirel.data.DLinkList.Node#getNext()
     */
    public Item getNext() {
      return next;
    }
    /**
     * @see obvirel.data.DLinkList.Node#setPrevious(java.lang.Object)
     */
    public void setPrevious(Item node) {
      prev = node;
    }
    /**
     * @see obvirel.data.DLinkList.Node#setNext(java.lang.Object)
     */
    public void setNext(Item node) {
      next = node;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Same shape as Item under a different type. Only test_addDifferentType uses it, to put lists of
   * two unrelated node types side by side.
   */
  public static class Foo implements DLinkList.Node<Foo> {
    private Foo next;
    private Foo prev;
    private String name;

    public Foo(String name) {
      this.name = name;
    }
    /**
     * @see obvirel.data.DLinkList.Node#getPrevious()
     */
    public Foo getPrevious() {
      return prev;
    }
    /**
     * @see obvirel.data.DLinkList.Node#getNext()
     */
    public Foo getNext() {
      return next;
    }
    /**
     * @see obvirel.data.DLinkList.Node#setPrevious(java.lang.Object)
     */
    public void setPrevious(Foo node) {
      prev = node;
    }
    /**
     * @see obvirel.data.DLinkList.Node#setNext(java.lang.Object)
     */
    public void setNext(Foo node) {
      next = node;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  protected void setUp() {
  }

  protected void tearDown() {
  }

  /**
   * Uses the raw DLinkList type, so an empty list is checked without a type argument; test_empty2
   * repeats the same checks with DLinkList<Item>.
   */
  public void test_empty() {
    DLinkList list = new DLinkList();
    assertTrue(list.isEmpty());
    assertEquals(list.getSize(), 0);
    assertEquals(list.getHead(), null);
    assertEquals(list.getTail(), null);
    System.out.println("test_empty: " + list);
  }

  public void test_empty2() {
    DLinkList<Item> list = new DLinkList<Item>();
    assertTrue(list.isEmpty());
    assertEquals(list.getSize(), 0);
    assertEquals(list.getHead(), null);
    assertEquals(list.getTail(), null);
    System.out.println("test_empty2: " + list);
  }

  public void test_addHead1() {
    DLinkList<Item> list = new DLinkList<Item>();
    Item item1 = new Item("item1");
    list.addToHead(item1);
    assertFalse(list.isEmpty());
    assertEquals(list.getSize(), 1);
    // With one node, that node must be both the head and the tail.
    assertEquals(list.getHead(), item1);
    assertEquals(list.getTail(), item1);
    System.out.println("test_addHead1: " + list);
  }

  public void test_addHeadN() {
    DLinkList<Item> list = new DLinkList<Item>();
    final int size = 10;
    for (int i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + i));
    }
    assertFalse(list.isEmpty());
    // Only size and emptiness are checked after ten pushes; the order is checked in test_iterate.
    assertEquals(list.getSize(), size);
    System.out.println("test_addHeadN: " + list);
  }

  public void test_addTail1() {
    DLinkList<Item> list = new DLinkList<Item>();
    Item item1 = new Item("item1");
    // Same checks as test_addHead1 but through addToTail, since a lone node must sit at both ends
    // whichever way it is added.
    list.addToTail(item1);
    assertFalse(list.isEmpty());
    assertEquals(list.getSize(), 1);
    assertEquals(list.getHead(), item1);
    assertEquals(list.getTail(), item1);
    System.out.println("test_addTail1: " + list);
  }

  public void test_addTailN() {
    DLinkList<Item> list = new DLinkList<Item>();
    final int size = 10;
    for (int i = 0; i < size; i++) {
      list.addToTail(new Item("Item" + i));
    }
    assertFalse(list.isEmpty());
    assertEquals(list.getSize(), size);
    System.out.println("test_addTailN: " + list);
  }

  public void test_removeHead() {
    DLinkList<Item> list = new DLinkList<Item>();
    Item item1 = new Item("item1");
    list.addToHead(item1);
    // Removing the only node must bring the list back to empty with size 0.
    list.removeHead();
    assertTrue(list.isEmpty());
    assertEquals(list.getSize(), 0);
    System.out.println("test_removeHead: " + list);
  }

  public void test_removeHead1() {
    DLinkList<Item> list = new DLinkList<Item>();
    Item item1 = new Item("item1");
    Item item2 = new Item("item2");
    list.addToHead(item1);
    list.addToHead(item2);
    System.out.println("test_removeHead1: " + list);
    // item2 was pushed after item1, so it is the head; removeHead drops it and leaves item1 as
    // both head and tail.
    list.removeHead();
    assertEquals(list.getSize(), 1);
    assertEquals(list.getHead(), item1);
    assertEquals(list.getTail(), item1);
    System.out.println("test_removeHead1: " + list);
  }

  public void test_removeHead2() {
    DLinkList<Item> list = new DLinkList<Item>();
    Item item1 = new Item("item1");
    Item item2 = new Item("item2");
    list.addToHead(item1);
    list.addToHead(item2);
    list.removeHead();
    // The second removeHead takes the last node, so size goes from 2 to 1 to 0.
    list.removeHead();
    assertEquals(list.getSize(), 0);
    System.out.println("test_removeHead2: " + list);
  }

  public void test_removeTailHead() {
    DLinkList<Item> list = new DLinkList<Item>();
    Item item1 = new Item("item1");
    list.addToTail(item1);
    // Adds at the tail but removes from the head, checking that a single node is reachable from
    // both ends.
    list.removeHead();
    assertTrue(list.isEmpty());
    assertEquals(list.getSize(), 0);
    System.out.println("test_removeTailHead: " + list);
  }

  public void test_removeTail() {
    DLinkList<Item> list = new DLinkList<Item>();
    Item item1 = new Item("item1");
    list.addToTail(item1);
    list.removeTail();
    assertTrue(list.isEmpty());
    assertEquals(list.getSize(), 0);
    System.out.println("test_removeTail: " + list);
  }

  public void test_removeTail1() {
    DLinkList<Item> list = new DLinkList<Item>();
    Item item1 = new Item("item1");
    Item item2 = new Item("item2");
    list.addToTail(item1);
    list.addToTail(item2);
    System.out.println("test_removeTail1: " + list);
    // addToTail put item2 last, so removeTail drops it and item1 is left at both ends.
    list.removeTail();
    assertEquals(list.getSize(), 1);
    assertEquals(list.getHead(), item1);
    assertEquals(list.getTail(), item1);
    System.out.println("test_removeTail1: " + list);
  }

  public void test_removeTail2() {
    DLinkList<Item> list = new DLinkList<Item>();
    Item item1 = new Item("item1");
    Item item2 = new Item("item2");
    list.addToTail(item1);
    list.addToTail(item2);
    list.removeTail();
    list.removeTail();
    assertEquals(list.getSize(), 0);
    System.out.println("test_removeTail2: " + list);
  }

  public void test_removeAt() {
    DLinkList<Item> list = new DLinkList<Item>();
    final int size = 4;
    int i;
    Item itemTarget = new Item("itemTarget");

    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + i));
    }
    // Four pushes, then the target, then four more. That leaves Item7, Item6, Item5 and Item4
    // before the target and Item3 to Item0 after it, so remove unlinks a middle node and size goes
    // from 9 to 8.
    list.addToHead(itemTarget);
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + (size + i)));
    }
    System.out.println("test_removeAt: " + list);
    list.remove(itemTarget);
    assertEquals(list.getSize(), 8);
    System.out.println("test_removeAt: " + list);
  }

  public void test_removeAtHead() {
    DLinkList<Item> list = new DLinkList<Item>();
    final int size = 4;
    int i;
    Item itemTarget = new Item("itemTarget");

    // The target is pushed first, and the eight later addToHead calls move it to the far end, so
    // it is the tail when remove runs.
    list.addToHead(itemTarget);
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + i));
    }
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + (size + i)));
    }
    System.out.println("test_removeAt: " + list);
    list.remove(itemTarget);
    assertEquals(list.getSize(), 8);
    System.out.println("test_removeAt: " + list);
  }

  public void test_removeAtTail() {
    DLinkList<Item> list = new DLinkList<Item>();
    final int size = 4;
    int i;
    Item itemTarget = new Item("itemTarget");

    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + i));
    }
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + (size + i)));
    }
    // Pushed last, the target is the head when remove runs.
    list.addToHead(itemTarget);
    System.out.println("test_removeAt: " + list);
    list.remove(itemTarget);
    assertEquals(list.getSize(), 8);
    System.out.println("test_removeAt: " + list);
  }

  public void test_removeAtEmpty() {
    DLinkList<Item> list = new DLinkList<Item>();
    Item itemTarget = new Item("itemTarget");

    // Removing a node that was never added is expected not to throw and to leave size at 0.
    list.remove(itemTarget);
    assertEquals(list.getSize(), 0);
    System.out.println("test_removeAtEmpty: " + list);
  }

  public void test_removeAtRemoved() {
    DLinkList<Item> list = new DLinkList<Item>();
    final int size = 4;
    int i;
    Item itemTarget = new Item("itemTarget");

    list.addToHead(itemTarget);
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + i));
    }
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + (size + i)));
    }
    System.out.println("test_removeAtRemoved: " + list);
    list.remove(itemTarget);
    // The second remove of the same node is expected to change nothing: size stays at 8, one less
    // than the 9 added.
    list.remove(itemTarget);
    assertEquals(list.getSize(), 8);
    System.out.println("test_removeAtRemoved: " + list);
  }

  public void test_clear() {
    DLinkList<Item> list = new DLinkList<Item>();
    final int size = 10;
    for (int i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + i));
    }
    System.out.println("test_clear: " + list);
    list.clear();
    assertEquals(list.getSize(), 0);
    System.out.println("test_clear: " + list);
    // Adding after clear checks that the list can be used again, with head and tail both set to
    // the new node.
    Item item1 = new Item("item1");
    list.addToHead(item1);
    assertFalse(list.isEmpty());
    assertEquals(list.getSize(), 1);
    assertEquals(list.getHead(), item1);
    assertEquals(list.getTail(), item1);
    System.out.println("test_clear: " + list);
  }

  public void test_iterate() {
    DLinkList<Item> list = new DLinkList<Item>();
    int i;
    Item node;
    final int size = 10;
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + i));
    }
    System.out.println("test_iterate: " + list);
    // addToHead reverses the insertion order, so walking next from the head sees Item9 down to
    // Item0, and i counts down from size - 1.
    for (i = size - 1, node = list.getHead(); node != null; node = node.getNext(), i--) {
      assertEquals(node.toString(), ("Item" + i));
    }

    list.clear();
    for (i = 0; i < size; i++) {
      list.addToTail(new Item("Item" + i));
    }
    System.out.println("test_iterate: " + list);
    // addToTail keeps the insertion order, so the walk sees Item0 up to Item9.
    for (i = 0, node = list.getHead(); node != null; node = node.getNext(), i++) {
      assertEquals(node.toString(), ("Item" + i));
    }
  }

  public void test_insertAfter() {
    DLinkList<Item> list = new DLinkList<Item>();
    final int size = 3;
    int i;
    Item itemAfter = new Item("itemAfter");
    Item itemTarget = new Item("itemTarget");

    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + i));
    }
    list.addToHead(itemAfter);
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + (size + i)));
    }
    System.out.println("test_insertAfter: " + list);
    // itemAfter has Item5, Item4 and Item3 before it and Item2, Item1 and Item0 after it, so the
    // target goes between itemAfter and Item2. Only the two links between itemAfter and the target
    // are asserted.
    list.insertAfter(itemAfter, itemTarget);
    System.out.println("test_insertAfter: " + list);

    assertEquals(itemAfter.getNext(), itemTarget);
    assertEquals(itemAfter, itemTarget.getPrevious());
  }

  public void test_insertAfterAtHead() {
    DLinkList<Item> list = new DLinkList<Item>();
    final int size = 3;
    int i;
    Item itemAfter = new Item("itemAfter");
    Item itemTarget = new Item("itemTarget");

    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + i));
    }
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + (size + i)));
    }
    // Pushed last, itemAfter is the head; inserting after it must leave the head unchanged.
    list.addToHead(itemAfter);
    System.out.println("test_insertAfterAtHead: " + list);
    list.insertAfter(itemAfter, itemTarget);
    System.out.println("test_insertAfterAtHead: " + list);

    assertEquals(itemAfter.getNext(), itemTarget);
    assertEquals(itemAfter, itemTarget.getPrevious());
    assertEquals(itemAfter, list.getHead());
  }

  public void test_insertAfterAtHeadAtTail() {
    DLinkList<Item> list = new DLinkList<Item>();
    final int size = 3;
    int i;
    Item itemAfter = new Item("itemAfter");
    Item itemTarget = new Item("itemTarget");

    // Pushed first, itemAfter ends up as the tail, so inserting after it must make the target the
    // new tail.
    list.addToHead(itemAfter);
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + i));
    }
    for (i = 0; i < size; i++) {
      list.addToHead(new Item("Item" + (size + i)));
    }
    System.out.println("test_insertAfterAtTail: " + list);
    list.insertAfter(itemAfter, itemTarget);
    System.out.println("test_insertAfterAtTail: " + list);

    assertEquals(itemAfter.getNext(), itemTarget);
    assertEquals(itemAfter, itemTarget.getPrevious());
    assertEquals(list.getTail(), itemTarget);
  }

  /**
   * Has no assertions: it passes as long as a list of Item and a list of Foo each take a node
   * without throwing.
   */
  public void test_addDifferentType() {
    DLinkList<Item> itemList = new DLinkList<Item>();
    DLinkList<Foo> fooList = new DLinkList<Foo>();
    Item item1 = new Item("Item1");
    Foo foo1 = new Foo("Foo1");
    itemList.addToHead(item1);
    fooList.addToHead(foo1);
  }

  /**
   * Checks only the JUnit assertions themselves, with no use of DLinkList.
   */
  public void test1() {
    assertEquals(1, 1);
    assertEquals("abc", "abc");
    assertTrue(true);
    assertFalse(false);
  }

  public void test2() throws Exception {
  }

  /**
   * Lets the class run directly by handing it to TestUtil.runTests instead of going through a
   * JUnit runner.
   */
  public static void main(String[] argv) {
    TestUtil.runTests(DLinkListTest.class);
  }
}
