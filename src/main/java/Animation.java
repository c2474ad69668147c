/*
 * Plays frame-based sprite animations assembled from SpritePart pieces. load reads a frame table
 * from a stream, packs each part placement into two ints, and records bounds and the first frame's
 * size. copy then makes separate players that share those arrays. drawFrame draws the current
 * frame, recomputes its bounds and advances playback. parts must be set before load, because load
 * reads part sizes while parsing.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Animation {

   public boolean looping;
   public boolean finished;
   public int frameRepeat;
   public int sequenceIndex;
   public int maxWidth;
   public int width;
   public int height;
   public int minX;
   public int minY;
   public int originX;
   public int originY;
   public int savedWidth;
   public int savedHeight;
   /**
    * One packed int array per distinct frame, paired by index with frameRepeats, which gives how
    * many drawFrame calls each frame stays on screen.
    */
   public int[][] frames;
   public int[] frameRepeats;
   public SpritePart[] parts;


   public Animation(SpritePart[] parts) {
      this.looping = true;
      this.parts = parts;
   }

   /**
    * Shares the parts, frames and frameRepeats arrays with this instance but starts playback at
    * step 0. looping comes from the constructor, so a copy plays even when this instance is
    * paused.
    */
   public final Animation copy() {

      Animation copy = new Animation(this.parts);
      copy.frames = this.frames;
      copy.minX = this.minX;
      copy.minY = this.minY;
      copy.width = this.width;
      copy.height = this.height;
      copy.originX = this.originX;
      copy.originY = this.originY;
      copy.savedWidth = this.savedWidth;
      copy.savedHeight = this.savedHeight;
      copy.maxWidth = this.maxWidth;
      copy.sequenceIndex = 0;
      copy.frameRepeat = 0;
      copy.finished = false;
      copy.frameRepeats = this.frameRepeats;
      return copy;
   }

   public final int drawFrame(Graphics g, int x, int y) {



      int[] frame = this.frames[this.sequenceIndex];
      int count = frame.length;
      // Bounds are rebuilt for the drawn frame only, relative to its anchor point; Monster reads
      // minX and minY after drawing.
      this.minY = (Integer.MAX_VALUE);
      this.minX = (Integer.MAX_VALUE);
      this.height = (Integer.MIN_VALUE);
      this.width = (Integer.MIN_VALUE);

      int i;
      // each part uses two ints: (x << 16 | y) and (transform << 16 | part index)
      for(i = 0; i < count; i += 2) {

         int position = frame[i];
         // The short casts restore the sign of each 16-bit half, so a packed dx of -3 unpacks as
         // -3 again.
         short dx = (short)(position >> 16);
         short dy = (short)(position & 0xFFFF);
         int partInfo = frame[i + 1];
         short transform = (short)(partInfo >> 16);
         short partIndex = (short)(partInfo & 0xFFFF);

         this.parts[partIndex].draw(g, x + dx, y + dy, transform);
         if(dx < this.minX) {
            this.minX = dx;
         }

         if(dy < this.minY) {
            this.minY = dy;
         }

         if(dx + this.parts[partIndex].width > this.width) {
            this.width = dx + this.parts[partIndex].width;
         }

         if(dy + this.parts[partIndex].height > this.height) {
            this.height = dy + this.parts[partIndex].height;
         }
      }

      // Turns right and bottom edges into extents: parts at dx -4 (width 10) and dx 8 (width 6)
      // give minX -4, right edge 14 and width 18.
      this.width -= this.minX;
      this.height -= this.minY;

      // When paused, the step and repeat counter stay put and 0 is returned, whatever step is
      // showing.
      if(!this.looping) {
         return 0;
      } else if(++this.frameRepeat >= this.frameRepeats[this.sequenceIndex]) {
         this.frameRepeat = 0;
         ++this.sequenceIndex;
         if(this.sequenceIndex == this.frames.length) {
            this.finished = true;
            this.sequenceIndex = 0;
         } else {
            this.finished = false;
         }

         return this.sequenceIndex;
      } else {
         this.finished = false;
         return this.sequenceIndex;
      }
   }

   public final void load(DataInputStream in) throws IOException {


      // Layout: slot count, two skipped bytes, then per frame a signed repeat byte and a part
      // count, then per part x, y, transform and part index as 16-bit values.
      int slotCount = in.readUnsignedByte();
      in.readByte();
      in.readByte();
      int[][] rawFrames = new int[slotCount][];
      int[] repeats = new int[slotCount];
      int firstWidth = 0;
      this.maxWidth = (Integer.MIN_VALUE);
      int frameCount = 0;

      // a frame with repeat count n occupies n slots
      for(int slot = 0; slot < slotCount; slot += repeats[slot]) {
         // Frames are counted by record, not by slot: slotCount 5 with repeats 2 and 3 reads
         // records at slots 0 and 2 and gives frameCount 2.
         ++frameCount;
         this.minY = (Integer.MAX_VALUE);
         this.minX = (Integer.MAX_VALUE);
         this.height = (Integer.MIN_VALUE);
         this.width = (Integer.MIN_VALUE);
         repeats[slot] = in.readByte();
         int entryCount = in.readUnsignedByte() << 1;
         rawFrames[slot] = new int[entryCount];

         for(int entry = 0; entry < entryCount; entry += 2) {
            short px = in.readShort();
            short py = in.readShort();
            int transform = in.readUnsignedShort();
            int partIndex = in.readUnsignedShort();
            rawFrames[slot][entry] = ((px & 0xFFFF) << 16 | py & 0xFFFF);
            rawFrames[slot][entry + 1] = (transform << 16 | partIndex);
            if(px < this.minX) {
               this.minX = px;
            }

            if(py < this.minY) {
               this.minY = py;
            }

            if(px + this.parts[partIndex].width > this.width) {
               this.width = px + this.parts[partIndex].width;
            }

            if(py + this.parts[partIndex].height > this.height) {
               this.height = py + this.parts[partIndex].height;
            }

            // Only the first frame sets the origin, so originX and originY end as that frame's
            // last part position, and firstWidth as the right edge reached by then.
            if(slot == 0) {
               this.originX = px;
               this.originY = py;
               firstWidth = this.width;
            }
         }

         this.width -= this.minX;
         if(this.width > this.maxWidth) {
            this.maxWidth = this.width;
         }
      }

      // width and savedWidth come from the first frame's right edge minus originX, while height
      // uses the bottom edge left by the last frame read.
      this.width = firstWidth;
      this.width -= this.originX;
      this.height -= this.originY;
      this.savedWidth = this.width;
      this.savedHeight = this.height;
      this.frames = new int[frameCount][];
      this.frameRepeats = new int[frameCount];
      int frameIndex = 0;

      // Walks the same slot steps again to pack the frames into dense arrays and release the
      // temporary slots.
      for(int slot = 0; slot < slotCount; slot += repeats[slot]) {
         this.frameRepeats[frameIndex] = repeats[slot];
         this.frames[frameIndex++] = rawFrames[slot];
         rawFrames[slot] = null;
      }

   }
}
