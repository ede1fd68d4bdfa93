package obvirel.data;

/**
 * Links live in the nodes themselves, so a node can sit in one list at a time. Adding it elsewhere
 * rewrites its links.
 */
public class DLinkList<T extends DLinkList.Node<T>>  
{ 
   private T head;
   private int size;
   private T tail;

   /**
   Default constructor.
   */
   public DLinkList() 
   {
     clear();
   }

   /**
   Empty the list.
   */
   public void clear()
   {
     head = null;
     tail = null;
     size = 0;
   }

   /**
   Retrieve the head node.
   @return the head in the link list.
   */
   public T getHead()
   {
     return head;
   }

   /**
   Retrieve the tail node.
   @return the tail in the link list.
   */
   public T getTail()
   {
     return tail;
   }

   /**
   Retrieve the number of containers in the list.
   @return the container count.
   */
   public int getSize()
   {
      return size;
   }

   /**
   Test if the list is empty.
   @return true if the list is empty.
   */
   public boolean isEmpty()
   {
      return size == 0;
   }

   /**
      A container must implement this interface for it to be included
      in a double link list.
   */
   public static interface Node<S extends Node>
   {
      /**
         Retrieve the previous node.
         @return the previous node or null if at head of list.
      */
      public S getPrevious();
      /**
         Retrieve the next node.
         @return the next node or null if at tail of list.
      */
      public S getNext();
      /**
         Set the next node.
         @param next the new next node.
      */
      public void setNext(S next);
      /**
         Set the previous node.
         @param previous the new previous node.
      */
      public void setPrevious(S previous);
   };

   /**
      Assign a node as the only node of the empty list.
      @return true if the node was added to the list.
   */
   private boolean setFirstNode(T node)
   {
      // Returns false for a non-empty list and leaves the node untouched, so the caller links it
      // in.
      boolean first;

      if (isEmpty())
      {
         node.setPrevious(null);
         node.setNext(null);
         head = node;
         tail = node;
         first = true;
      }
      else
      {
         first = false;
      }
      return first;
   }

   /**
      Add a node to the front of the list.
      @param node the node to add.
   */
   public void addToHead(T node)
   {
      if (!setFirstNode(node))
      {
         // Create a new head node.
         node.setPrevious(null);
         node.setNext(head);
         head.setPrevious(node);
         head = node;
      }
      size++;
   }

   /**
      Add a node to the back of the list.
      @param node the node to add.
   */
   public void addToTail(T node)
   {
      if (!setFirstNode(node))
      {
         // Create a new tail node.
         node.setPrevious(tail);
         node.setNext(null);
         tail.setNext(node);
         tail = node;
      }
      size++;
   }

   /**
      Remove the head node from the list.
      @return the previous head node.
   */
   public T removeHead()
   {
      // The list must not be empty; head is dereferenced without a check.
      T node = head;
      head = node.getNext();
      if (head == null)
         tail = null;
      else
         head.setPrevious(null);
      size--;
      // Clearing the links makes remove() treat the node as unlinked afterwards.
      node.setNext(null);
      node.setPrevious(null);
      return node;
   }

   /**
      Remove the tail node from the list.
      @return the previous tail node.
   */
   public T removeTail()
   {
      // The list must not be empty; tail is dereferenced without a check.
      T node = tail;
      tail = node.getPrevious();
      if (tail == null)
         head = null;
      else
         tail.setNext(null);
      size--;
      node.setNext(null);
      node.setPrevious(null);
      return node;
   }

   /**
      Unlink a node from the list. Nodes that are not linked are ignored.
      @param node the node to remove.
   */
   public void remove(T node)
   {
      // A lone node has no links, so head == node is what identifies it as linked.
      if (!isEmpty() && (node.getNext() != null || node.getPrevious() != null || head == node))
      {
         T prev = node.getPrevious();
         T next = node.getNext();

         node.setPrevious(null);
         node.setNext(null);

         if (prev == null)
            head = next;
         else
            prev.setNext(next);

         if (next == null)
            tail = prev;
         else
            next.setPrevious(prev);
         
         size--;
      }
   }
   
   /**
      Insert a node immediately after the given node.
   
      @param afterNode the node after which the new node is to be added.
      @param newNode the new node to add to the link list.
   */
   public void insertAfter(T afterNode, T newNode)   
   {
      if (isEmpty())
         throw new IllegalStateException("The afterNode cannot be in an empty list.");
      
      // Delegates the tail case so the tail pointer moves. Otherwise next is non-null. afterNode
      // must belong to this list.
      if (tail == afterNode)
         addToTail(newNode);
      else
      {
         T next = afterNode.getNext();
         newNode.setPrevious(afterNode);
         newNode.setNext(next);
         afterNode.setNext(newNode);
         next.setPrevious(newNode);
         size++;
      }
   }

   /**
    * Retrieve a string representation of the list.
    * 
    * @return the string representation. 
    */
   @Override
   public String toString()
   { 
      StringBuilder sb = new StringBuilder();
      boolean first = true; 

      sb.append("DLinkList").append("(size=").append(size).append(")");
      sb.append("[");
      for (T node = head; node != null; node = node.getNext())
      {
         if (!first)
            sb.append(", ");
         else
            first = false;
         // Each node is printed through its own toString.
         sb.append(node);
      } 
      sb.append("]");
      
      return sb.toString();
   } 
}
