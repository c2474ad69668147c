import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpritePart {

   public int offsetX;
   public int offsetY;
   public int width;
   public int height;
   public Image image;

   public SpritePart(int offsetX, int offsetY, int width, int height, Image image) {
      this.image = image;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      this.width = width;
      this.height = height;
   }

   /**
    * Clips to the part's size at the destination, then offsets the whole image so only the part's
    * source rectangle shows. The clip stays set afterwards.
    */
   public final void draw(Graphics g, int x, int y, int transform) {
      g.setClip(x, y, this.width, this.height);
      int srcX = this.offsetX;
      int srcY = this.offsetY;
      if(transform == 1) {
         // mirrored: source x is measured from the right edge of the image
         int mirroredX = this.image.getWidth() - srcX - this.width;
         GameCanvas.directGraphics.drawImage(this.image, x - mirroredX, y - srcY, Graphics.TOP | Graphics.LEFT, 8192);
      } else {
        g.drawImage(this.image, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
      }


   }
}
