/*
 * Holds the frames of a sprite sheet read from a binary stream and draws one frame at a time. read
 * parses a flag byte, a frame count, optional per-frame sizes and source positions, then either a
 * palette block plus a template PNG or a single plain PNG. For palette sheets, setPallette copies
 * the chosen palette into the PNG's PLTE chunk, recomputes that chunk's CRC, decodes the image and
 * caches it per palette. draw cuts the frame's rectangle from the current image; sizes and
 * sourcePos hold interleaved pairs at indexes frame*2 and frame*2+1.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.GraphicsUtil;

public final class SpriteSheet {

	/**
	 * True when the stream's first byte is 0; the sizes and positions then come from the stream,
	 * otherwise copyFrom supplies them.
	 */
	private boolean hasSourcePos;

	private short frameCount;

	private short[] sizes;
	private short[] sourcePos;

	private byte palletCount;
	private short paletSize;

	/**
	 * paletZip holds palletCount palettes back to back, each paletSize bytes; pngZip is patched in
	 * place for each palette and both are dropped once every palette is decoded.
	 */
	private byte[] paletZip;
	private byte[] pngZip;



	private Image[] paletImages;
	private Image[] images;

	private int currentPallet;
	private Image image;
	
		 
	
	static
	{
		System.out.println( ">>ContractionMLG format is 'draw_png'.");
	}
	
	/**
	 * Does nothing for sheets without palettes or when id is already current, throws for an index
	 * outside 0..palletCount-1, and reuses a cached image when one exists.
	 */
	private void setPallette(int id)
	{
					
		if(paletSize <= 0)
		{
			return;
		}

		if(id == currentPallet)
		{
			return;
		}

		if(id<0 || id >= palletCount)
		{
			throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
		}
		if(id != currentPallet)
		{
			currentPallet = id;
			image = null;
			if(paletImages[currentPallet] != null)
			{
				image = paletImages[currentPallet];
				return;
			}
			
			
			  
			// pngZip is overwritten in place, so it must be decoded right after patching, before
			// another palette changes it.
			patchPngChunks(pngZip, paletZip, currentPallet, paletSize);
			
			image = paletImages[currentPallet] = Image.createImage(pngZip, 0, pngZip.length);

			// the packed data is only needed until every palette has been built
			for(int i = 0; i < palletCount; i++)
			{
				if(paletImages[i] == null)
				{
					return;
				}
			}
			paletZip = null;
			pngZip = null;
			
		}
					
	}

	/**
	 * Built on the first patch and shared by all sheets.
	 */
	private static int[] crcTable; 

	// Copies the selected palette into the PNG's PLTE chunk and recomputes that chunk's CRC.
	private static void patchPngChunks(byte data[], byte newpal[], int palletId, int paletSize) {
		// Starts at 8 to skip the PNG signature. Each chunk is a 4-byte length, a 4-byte type, the
		// data and a 4-byte CRC, hence the step of chunkLen+12; a PNG with no PLTE chunk runs past
		// the end of the array.
		int i = 8;
		int chunkCount = 0;
		
		

		while(true)
		{
			int chunkLen = ((data[i]&0xff) << 24) +
			((data[i+1]&0xff) << 16) +
			((data[i+2]&0xff) << 8) +
			(data[i+3]&0xff);
			if(
					data[i+4] == 'P' &&
					data[i+5] == 'L' &&
					data[i+6] == 'T' &&
					data[i+7] == 'E'
					)
			{
				// Palette n starts at n*paletSize, e.g. palette 2 with 48-byte palettes starts at
				// offset 96, and it lands just after the length and type fields.
				System.arraycopy(newpal, palletId*paletSize, data, i+4+4, chunkLen);
				// The PNG CRC covers the type bytes plus the data, so the range grows by 4 and i
				// moves from the length field to the type.
				chunkLen += 4;

				
				i += 4;
				int crc = 0xffffffff;
			   
				if(crcTable == null)
				{
							crcTable = new int[256];
				// The standard CRC-32 table for the reflected polynomial 0xedb88320, which PNG
				// uses.
				for(int u=0; u<256; u++)
				{
					int c = u;
					for(int k=0; k<8; k++)
					{
						if((c&1) == 1)
						{
							c = 0xedb88320 ^ (c>>>1);
						}
						else
						{
							c = (c>>>1);
						}
					}
								crcTable[u] = c;
				}
				}

				int u;
				for(u=0; u<chunkLen; u++)
				{
					crc = crcTable[(crc ^ data[i+u]) & 0xff] ^ (crc>>>8);
				}
				crc = crc ^ 0xffffffff;

				
				// After the loop u equals chunkLen, so the CRC is written big-endian straight
				// after the data, into the chunk's CRC field.
				data[i+u++] = (byte) ((crc & 0xff000000) >>> 24);
				data[i+u++] = (byte) ((crc & 0x00ff0000) >>> 16);
				data[i+u++] = (byte) ((crc & 0x0000ff00) >>> 8);
				data[i+u++] = (byte) (crc & 0x000000ff);

				break;
			}
			else
			{
				i+= chunkLen+4+4+4;
			}
			

		}
		
	
		
	}


	

	/**
	 * Takes src's size and position arrays by reference rather than copying them, then switches to
	 * the requested palette.
	 */
	public final void copyFrom(SpriteSheet src,int palletId)
	{
		
		if(hasSourcePos)
		{
			return;
		}
		
		sizes = src.sizes;
		sourcePos = src.sourcePos;
		
		setPallette(palletId);
		
	}
	
	
	/**
	 * Frame 3, for example, reads its width and height from sizes[6] and sizes[7]; the frame is
	 * drawn with its top-left corner at x, y.
	 */
	public final void draw(Graphics g, int frame, int x, int y, int transform)
	{
		int w = sizes[frame << 1];
		int h = sizes[(frame << 1) + 1];
		
		
		
		if(image == null)
		{
			GraphicsUtil.drawRegion(g, images[frame + frameCount*currentPallet], 0, 0,
					w, h,x, y, Graphics.LEFT | Graphics.TOP, transform);
		}
		else
		{
			int i, j;
			i = sourcePos[frame << 1];
			j = sourcePos[(frame << 1) + 1];

			
			GraphicsUtil.drawRegion(g, image, i, j, w, h, x, y,
					Graphics.LEFT | Graphics.TOP, transform);
			
		}
	}
	
	public final int getWidth(int frame)
	{
	    return sizes[frame << 1];
	}
	
	public final int getHeight(int frame)
	{
	    return sizes[(frame << 1) + 1];
	}
	
	
	/**
	 * Any failure, including checked IOException, is rethrown unchanged through sneakyThrow, so
	 * callers can receive it without a throws clause.
	 */
	public static SpriteSheet read(DataInputStream is)
	{
		try
		{
			SpriteSheet ret; 
			(ret= new SpriteSheet()).hasSourcePos = is.readByte() == 0;

			ret.frameCount = is.readShort();

			if (ret.hasSourcePos) 
			{
				ret.sizes = new short[ret.frameCount << 1];

				for (int i = 0; i < ret.frameCount; i++) {
					ret.sizes[i << 1] = is.readShort();
					ret.sizes[(i << 1) + 1] = is.readShort();
				}

				ret.sourcePos = new short[ret.frameCount << 1];

				for (int i = 0; i < ret.frameCount; i++)
				{
					ret.sourcePos[i << 1] = is.readShort();
					ret.sourcePos[(i << 1) + 1] = is.readShort();
				}

			}


			
			// Read as a signed byte, so a count above 127 comes out negative and the array
			// allocation below throws.
			ret.palletCount = is.readByte();

			ret.paletImages = new Image[ret.palletCount];
			ret.paletSize = is.readShort();

			if(ret.paletSize > 0)
			{
				// One block holds every palette, e.g. 4 palettes of 48 bytes take 192 bytes.
				ret.paletZip = new byte[ret.palletCount*ret.paletSize];
				is.readFully(ret.paletZip);
				ret.pngZip = new byte[is.readInt()];
				is.readFully(ret.pngZip);
				
				ret.images = new Image[ret.frameCount * ret.palletCount];
				// Set to -1 so that setPallette(0) does not return early as if palette 0 were
				// already current.
				ret.currentPallet = -1;
				ret.setPallette(0);
			}
			else
			{
				byte[] png = new byte[is.readInt()];
				is.readFully(png);
				ret.image = Image.createImage(png, 0, png.length);
			}
			
			
			return ret;
		}
		catch(Throwable err)
		{
			throw sneakyThrow(err);
		}		
	}

	/**
	 * After release any call to draw or getWidth throws NullPointerException, because sizes is
	 * null.
	 */
	public final void release()
	{
		sizes = null;
		sourcePos = null;
		paletZip = null;
		pngZip = null;
		paletImages  = null;
		images = null;
		paletZip = null;
		pngZip = null;
		image = null;
		images = null;
	
	}

	// Rethrows the caught exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable err) throws T
	{
		throw (T) err;
	}
}
