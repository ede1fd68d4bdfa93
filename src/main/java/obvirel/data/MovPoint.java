package obvirel.data;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
   A class that represents a movement of a point through space. A calling module
   can set the desired force acting on the object in each coordinate. The force
   is then used to update the movement vector of the object and finally the 
   movement vector is used to update the position of the object.
*/
public class MovPoint implements Serializable
{
   static final long serialVersionUID = 1L;

   /** The x position of the point. */
   private RangeDouble posX = new RangeDouble();
   /** The y position of the point. */
   private RangeDouble posY = new RangeDouble();
   /** The vector in x direction that an object is moving. */
   private RangeDouble vecX = new RangeDouble();
   /** The vector in y direction that an object is moving. */
   private RangeDouble vecY = new RangeDouble();
   /** The force in the x direction. */
   private RangeDouble forceX = new RangeDouble();
   /** The force in the y direction. */
   private RangeDouble forceY = new RangeDouble();
   /** 
      The force applied against the direction of movement when close to an
      edge. Only positive values have an effect.
   */
   private double edgeForceX = 0;
   private double edgeForceY = 0;
   /** How close to edge before the edge force has an effect. */
   private double edgeOffsetX = 0;
   private double edgeOffsetY = 0;
   /** Edge damping flag. */
   private boolean edgeDamping = true;
   /**
    * Throttle the diagnostic output in update to about once a second each. They are not taken by
    * copy() nor written by writeObject1.
    */
   Debounce logtime = new Debounce<Object>(1000);
   Debounce logtime2 = new Debounce<Object>(1000);
   Debounce logtime3 = new Debounce<Object>(1000);

   public MovPoint()
   {
   }

   public MovPoint(MovPoint b)
   {
      copy(b);
   }
   
   public MovPoint pos(RangeDouble posX, RangeDouble posY)
   {
      this.posX.copy(posX);
      this.posY.copy(posY);
      return this;
   }
   
   public MovPoint vec(RangeDouble vecX, RangeDouble vecY)
   {
      this.vecX.copy(vecX);
      this.vecY.copy(vecY);
      return this;
   }
   
   public MovPoint force(RangeDouble forceX, RangeDouble forceY)
   {
      this.forceX.copy(forceX);
      this.forceY.copy(forceY);
      return this;
   }
   
   public MovPoint edgeForce(double edgeForceX, double edgeForceY, double edgeOffsetX, 
      double edgeOffsetY, boolean edgeDamping)
   {
      this.edgeForceX = edgeForceX;
      this.edgeForceY = edgeForceY;
      this.edgeOffsetX = edgeOffsetX;
      this.edgeOffsetY = edgeOffsetY;
      this.edgeDamping = edgeDamping;
      return this;
   }
   
   /**
    * Takes every field except the log timers.
    */
   public void copy(MovPoint b)
   {
      posX.copy(b.posX);
      posY.copy(b.posY);
      vecX.copy(b.vecX);
      vecY.copy(b.vecY);
      forceX.copy(b.forceX);
      forceY.copy(b.forceY);
      edgeForceX = b.edgeForceX;
      edgeForceY = b.edgeForceY;
      edgeOffsetX = b.edgeOffsetX;
      edgeOffsetY = b.edgeOffsetY;
      edgeDamping = b.edgeDamping;
   }

   /**
    * Writes a version number first so readObject can reject layouts it does not know.
    */
   private void writeObject(ObjectOutputStream out) throws IOException
   {
      writeObject1(out);
   }

   private void readObject(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      int version = in.readInt();
      switch (version)
      {
         // Fields must be read in exactly the order writeObject1 wrote them.
         case 1: readObject1(in); break;

         default:
            throw new IOException("Serialized object with version " + version + " is not supported.");
      }
   }

   private void writeObject1(ObjectOutputStream out) throws IOException
   {
      // Change this number and add a matching read case if the layout changes.
      out.writeInt(1);
      out.writeObject(posX);
      out.writeObject(posY);
      out.writeObject(vecX);
      out.writeObject(vecY);
      out.writeObject(forceX);
      out.writeObject(forceY);
      out.writeDouble(edgeForceX);
      out.writeDouble(edgeForceY);
      out.writeDouble(edgeOffsetX);
      out.writeDouble(edgeOffsetY);
      out.writeBoolean(edgeDamping);
   }

   private void readObject1(ObjectInputStream in)
      throws IOException, ClassNotFoundException
   {
      // Replaces the range objects rather than copying into them.
      posX = (RangeDouble)in.readObject();
      posY = (RangeDouble)in.readObject();
      vecX = (RangeDouble)in.readObject();
      vecY = (RangeDouble)in.readObject();
      forceX = (RangeDouble)in.readObject();
      forceY = (RangeDouble)in.readObject();
      edgeForceX = in.readDouble();
      edgeForceY = in.readDouble();
      edgeOffsetX = in.readDouble();
      edgeOffsetY = in.readDouble();
      edgeDamping = in.readBoolean();
      // The log timers are not written, and deserialization skips their initializers.
      logtime = new Debounce<Object>(1000);
      logtime2 = new Debounce<Object>(1000);
      logtime3 = new Debounce<Object>(1000);
   }

   public double getX()
   {
      return posX.get();
   }

   public double getY()
   {
      return posY.get();
   }

   /**
   	Update the position using the current vector, then update the vector
   	using the force. Within the edge offset the edge force is applied
   	against the direction of movement. A vector without force reverts
   	to its mean.
   */
   public void update()
   {
      // Position moves by the vector from the previous step, before force updates the vector.
      posX.update(vecX.get());
      posY.update(vecY.get());
      if (logtime.check())
      {
         System.out.println("edgeForceX: " + edgeForceX + "  edgeOffsetX: " + edgeOffsetX + "  posX: " + posX.get());
         System.out.println("  posX: " + posX.get() + " minX: " + posX.getMin() + " maxX: " + posX.getMax() + 
            "  min + offset: " + (posX.getMin() + edgeOffsetX) + "  max - offset: " + (posX.getMax() - edgeOffsetX) +
            "  within: " + posX.withinEdge(edgeOffsetX));
      }
      {
	      double force = forceX.get();
	      // Only a positive edge force, and only inside the edge offset, has an effect.
	      if (edgeForceX > 0.0 && posX.withinEdge(edgeOffsetX))
	      {
            if (logtime2.check())
               System.out.println("force1: " + force);
	         // Pushes against the current direction of travel. A zero vector gives signum 0 and no
	         // edge force.
	         force -= Math.signum(vecX.get()) * edgeForceX;
            if (logtime3.check())
               System.out.println("force2: " + force);
	      }
	      vecX.update(force);
      }
      {
	      double force = forceY.get();
	      if (edgeForceY > 0.0 && posY.withinEdge(edgeOffsetY))
	         force -= Math.signum(vecY.get()) * edgeForceY;
	      vecY.update(force);
      }
      // Tests the requested force, not the edge-adjusted one, so a vector still reverts near an
      // edge when no force is asked.
      if (forceX.get() == 0)
         vecX.revertToMean();
      if (forceY.get() == 0)
         vecY.revertToMean();
   }

   public void accelDirection(double accelDirX, double accelDirY)
   {
      // Only the sign of the direction matters. Force goes to the end of its range, so that range
      // bounds acceleration.
      if (accelDirX < 0.0)
         forceX.set(forceX.getMin());
      else if (accelDirX > 0.0)
         forceX.set(forceX.getMax());
      else
         forceX.set(0.0);
      if (accelDirY < 0.0)
         forceY.set(forceY.getMin());
      else if (accelDirY > 0.0)
         forceY.set(forceY.getMax());
      else
         forceY.set(0.0);
   }
}
