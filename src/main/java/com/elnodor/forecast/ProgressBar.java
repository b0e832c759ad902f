/*
 * Paints a full-screen progress display: a blue fill, an optional centred background image, a
 * bevelled red bar filled in proportion to increment over maxValue, a shaded grey rest, and a
 * label or percentage. The static size and image are shared by every bar, and DownloadScreen
 * changes maxValue directly between files.
 */
package com.elnodor.forecast;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class ProgressBar {

	public static int screenWidth, screenHeight;
	public static Image background;

	private final int[] shades= { 0x00202020, 0x00606060, 0x00a4a4a4}; // grey shades
	private final Font font= Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	protected int left, top, right, bottom;
	protected int maxValue;
	protected int lineHeight;

	public ProgressBar( int aleft, int atop, int aright, int abottom, int amax) {
		left= aleft;
		top= atop;
		right= aright;
		bottom= abottom;
		maxValue= amax;

		lineHeight= font.getHeight();
		// Keeps the bar at least a text line tall: with top 10, bottom 22 and a font height of 14,
		// top becomes 7.
		clampTop();
	}

	protected final void setBounds( int aleft, int atop, int aright, int abottom) {
		left= aleft;
		top= atop;
		right= aright;
		bottom= abottom;
		clampTop();
	}

	private void clampTop() {
		if( lineHeight >= (bottom - top)) {
			top= bottom - lineHeight - 1;
		}
	}

	protected final void draw( Graphics g, int increment) {
		drawWithLabel( g, increment, null);
	}

	protected final void drawWithLabel( Graphics g, int increment, String label) {

		g.setColor( 0x000000ff);
		g.fillRect( 0, 0, screenWidth, screenHeight);

		if( background != null) {
			g.drawImage( background, screenWidth / 2, (screenHeight / 2) - 5, Graphics.VCENTER | Graphics.HCENTER );
		}

		// computing delimiter between red and grey areas
		int sz= left + (((right - left) * increment) / maxValue);

		// red
		g.setColor( 0x00aa0000);
		// The split point sz is left plus the filled share of the width: left 0, right 127,
		// increment 50 and maxValue 100 give 63; maxValue must not be zero.
		g.fillRect( left + 2, top + 2, sz - left - 3, bottom - top - 3);

		// light red
		g.setColor( 0x00fa0000);
		g.drawLine( left, top, sz, top);
		g.drawLine( left, top, left, bottom);

		// red & medium
		g.setColor( 0x00c80000);
		g.drawLine( left + 1, top + 1, sz - 1, top + 1);
		g.drawLine( left + 1, top + 1, left + 1, bottom - 1);

		// medium red
		g.setColor( 0x008c0000);
		g.drawLine( left + 2, bottom - 1, sz - 1, bottom - 1);
		g.drawLine( sz - 1, top + 2, sz - 1, bottom - 1);

		// dark red
		g.setColor( 0x005a0000);
		g.drawLine( left + 1, bottom, sz, bottom);
		g.drawLine( sz, top + 1, sz, bottom);

		// shadow
		if( sz < right) {
			// Three lines of darkening grey form a shadow only when the bar is not full.
			for( int i= 0; i < 3; i++) {
				g.setColor( shades[i]);
				g.drawLine( sz+i+1, top, sz+i+1, bottom);
			}

			// grey
			g.setColor( 0x00c4c4c4);
			g.fillRect( sz + 4, top, (right - sz) - 3, (bottom - top) + 1);
		}

		// label
		g.setColor( 0x00bebe00);
		g.setFont( font);
		// With no label, 50 of 100 prints 50%.
		g.drawString( (label != null)? label : (Integer.toString( ((increment * 100) / maxValue)) +"%"),
					((right - left) / 2) + left, bottom-lineHeight, Graphics.TOP | Graphics.HCENTER);
	}
}
