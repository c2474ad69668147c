import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static bitmap text renderer. It keeps up to three font sets, each a "font_<n>.png" strip plus a
 * "font_<n>" data file. A character is looked up in set order and the first set that contains it
 * wins.
 */
public final class BitmapFont
{
	/**
	 * when true, JVM has a native font: do not write data
	 */
	public static boolean nativeFont = false;
	
	/**
	 * number of fonts that are loaded
	 */
	private static int fontCount = 0;
	
	/**
	 * array of offsets that hold each images data
	 */
	private static int[][] charOffsets;
	
	/**
	 * array of character widths for each char
	 */
	private static byte[][] charWidths;
	
	/**
	 * array of font images
	 */
	private static Image[] fontImages;
	
	/**
	 * string of characters that represent each group of fonts that is loaded
	 */
	private static String[] charMaps;
	
	
	/**
	 * draws a string with the bitmap font
	 */
	public static void drawText(Graphics g, String str, int x, int y, int anchor)
	{
		// if the font is native, simply draw the string
		if(nativeFont)
		{
			try
			{
				g.drawString(str, x, y, anchor);
			}
			catch(Exception e)
			{/**/}
			return;
		}
		
		// if the text is horizontally centered
		if((anchor & Graphics.HCENTER) == Graphics.HCENTER)
		{   
			// adjust x by half of the text's width
			x -= (BitmapFont.getTextWidth( str ) >> 1);
        } //if
		// if the text will be right aligned
		if((anchor & Graphics.RIGHT) == Graphics.RIGHT)
		{   
			// then x -= textWidth
			x -= BitmapFont.getTextWidth( str );
        } //if
            
	   	// BASELINE anchor: center the text vertically
	    if((anchor & Graphics.BASELINE) == Graphics.BASELINE)
	    {
			// adjust y by half of the text's height
	        y -= BitmapFont.getHeight() >> 1;
	    }
	    
		// BOTTOM anchor: align the text along the bottom
	    if((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
	    {
	    	// then y -= textHeight
	        y -= BitmapFont.getHeight();
	    }
		
		// for each character in the string
		char img;
		int i;
		int ii;
		int c = 0;
		// Text is upper-cased first, so the char maps only need upper-case glyphs. A character
		// found in no set draws nothing and adds no width. A space always advances by the width of
		// glyph 0 of set 0.
		str = str.toUpperCase();
		for(i = 0; i < str.length(); i++)
		{
			// if the character is not a space
			if(str.charAt(i) != ' ')
			{
				// for each loaded font set:
				for(img = 0; img < fontCount; img++)
				{
					// check if the character is valid
					if((ii = charMaps[img].indexOf(str.charAt(i))) != -1)
					{
						// draw current character
						g.setClip(c + x, y, charWidths[img][ii], fontImages[img].getHeight());
						// The strip is shifted left by the glyph's offset so the clip window shows
						// only that glyph. For offset 12 and width 5, the strip is drawn at c+x-12
						// and the clip spans c+x to c+x+5.
						g.drawImage(fontImages[img], (c + x) - charOffsets[img][ii], y, Graphics.TOP | Graphics.LEFT);
						// The clip is restored to a fixed 500x500 area, not to the screen size.
						g.setClip(0, 0, 500, 500);
						c += charWidths[img][ii];
						
						// break from for loop (img)
						break;
					}
				}
			}
			else
			{	
				// increase c by width of the first character
				c += charWidths[0][0];
			}
		}
	}
	
	public static int getHeight()
	{
		if(nativeFont)
		{
			return Font.getDefaultFont().getHeight();
		}
		// Height comes from set 0 only, so the image for set 0 must have loaded.
		return fontImages[0].getHeight();
	}
	
	/**
	 * load bitmap fonts for text rendering
	 */
	public static void loadFonts(MIDlet mid, String filePath)
	{
		// if we don't have a native font
		if(!nativeFont)
		{
			// Counts the sets whose data file was read to the end. fontCount is only assigned once
			// the loop finishes.
			int fontCount_ = 0;
			fontCount = 0;
			charMaps = new String[3];
			fontImages = new Image[3];
			charOffsets = new int[3][];
			charWidths = new byte[3][];
			
			// load font images
			for (int p = 0; p < fontImages.length; p++)
			{
				try
				   {
					   // The image loads first. If it is missing, set p is skipped entirely and
					   // charMaps[p] stays null.
					   fontImages[ p ] = Image.createImage( filePath + "font_" + p + ".png" );
				   
					   // load font data
					   StringBuffer fontMap = new StringBuffer();
					   DataInputStream dataIn = new DataInputStream(mid.getClass().getResourceAsStream( filePath + "font_" + p ));
					   try
					   {
						   // get number of characters
						   int charCount = dataIn.readByte(); 
						   
						   // skip font type
						   dataIn.readByte();
						   
						   // load data
						   charOffsets[p] = new int[charCount + 1];
						   // Offsets are running sums of widths. Widths 3, 5, 4 give offsets 0, 3,
						   // 8, 12, and the extra last entry holds the total strip width.
						   charWidths[p] = new byte[charCount + 1];
						   for(int i = 0; i < charCount; i++)
						   {
							   // A map index matches its width index only if each UTF entry is a
							   // single character.
							   fontMap.append( dataIn.readUTF() );
							   charWidths[p][i] = dataIn.readByte();
							   charOffsets[p][i + 1] = charOffsets[p][ i ] + charWidths[p][ i ];
						   }
						   
						   dataIn.close();
						   ++fontCount_;
					   } //try
					   catch ( Exception e )
					   {
					   }	//catch
					   // The map is stored even when reading stopped partway, holding only the
					   // characters read so far.
					   charMaps[p] = fontMap.toString();
				   } //try
				   catch ( Exception e ) 
				   {
				   }
			  } // for
			fontCount = fontCount_;
		} // if
	}

	/**
	 * get the width of the text with the bitmap font
	 */
	public static int getTextWidth(String text)
	{
		// if native font:
		if(nativeFont)
		{
			return Font.getDefaultFont().stringWidth(text);
		}
		
		// for each character in the string
		int i;
		char img;
		int ii;
		int c = 0;
		text = text.toUpperCase();
		for(i = 0; i < text.length(); i++)
		{	
			// if not a space
			if(text.charAt(i) != ' ')
			{
		   		// for each loaded font set:
				for(img = 0; img < fontCount; img++)
				{
					// check if the character is valid
					if((ii = charMaps[ img ].indexOf(text.charAt(i))) != -1)
					{
						// increment length by character's width
						c += charWidths[ img ][ ii ];
						
						// break from for loop (img)
						break;
					}
				}
			}
			else
			{
				// increase length by first character's width
				c += charWidths[ 0 ][ 0 ];
			}
		}
		return c;
	}
}
