import javax.microedition.lcdui.Graphics;

public final class Actor
{
	public Animation sprite;
	public short posX;
	public short posY;
	public boolean blinking;
	public int blinkTimer;
	private byte pose = 0;
	
	public final void render(Graphics g, int x, int y, byte frame)
	{
		// Draw object
		if( pose != frame || frame == 127 )
		{
			// Once the previous animation has finished, each draw has a 50 percent chance to start
			// a blink. A blink holds the sprite on its frame, as it does not loop, until setPose
			// has counted ten poses.
			if( GameWorld.randomUpTo(100) >= 50 && blinking == false && sprite.finished == true )
			{
				blinking = true;
			}
			
			if( blinking )
			{
				sprite.looping = false;
			}
			else
			{
				sprite.looping = true;
			}
			
			// Calc. sprite pos
			pose = frame;
			int drawX = posX - x;
			int drawY = posY - y;
			// Draw sprite
			sprite.drawFrame( g, drawX, drawY );
		}
	}

	public final int getSpriteType()
	{
		return sprite.savedWidth;
	}
	
	public final void loadSprite(byte p)
	{
		sprite = GameWorld.effectFrames[p].copy();
	}

	public final  void setPose(byte newPose)
	{
		// Check pose
		if(newPose != pose)
		{
			pose = newPose;
			
			// If blinking
			if(blinking)
			{
				// Inc. timer
				++blinkTimer;
				
				// If blinked
				if(blinkTimer >= 10)
				{
					blinking = false;
					blinkTimer = 0;
				}
			}	
		}
	}
}
