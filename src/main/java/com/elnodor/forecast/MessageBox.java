/*
 * Draws a centred box with a caption and wrapped body text, sized from the shared character
 * metrics and clip size of ClimateCanvas2.
 */
package com.elnodor.forecast;

import javax.microedition.lcdui.Graphics;

final public class MessageBox {

	protected String title, body;

	public MessageBox( String theTitle, String theBody) {
		title= theTitle;
		body= theBody;
	}

	public final void draw( Graphics g) {
		int h= ClimateCanvas2.charHeight + 3;
		// Width is the body width plus three characters, capped at four pixels under the clip
		// width.
		int measure= measureText( body) + (ClimateCanvas2.charWidth * 3);
		int w= measure;
		if( w >= ClimateCanvas2.clipWidth) {
			w= ClimateCanvas2.clipWidth - 4;
		}
		int x= (ClimateCanvas2.clipWidth / 2) - (w / 2);
		// Lines are counted from the uncapped width: a measure of 250 in a width of 100 gives 3.
		int lines= countLines( measure, w);
		int textIndent= 2;
		// Room for the lines plus two, the caption, and six more pixels when the body wraps.
		int textAreaHeight= ((lines + 2) * ClimateCanvas2.charHeight) + h + ((lines > 1)? (textIndent * 3) : 0);
		int y= (ClimateCanvas2.clipHeight / 2) - (textAreaHeight / 2);

		// outer border/shadow
		g.setColor( 0x00646464);
		g.setClip( x + 1, y + 1, w + 1, textAreaHeight + 1);
		g.fillRect( x + 1, y + 1, w + 1, textAreaHeight + 1);

		// inner area
		g.setColor( 0x00e3eefe);
		g.setClip( x, y, w + 1, textAreaHeight + 1);
		g.fillRect( x, y, w, textAreaHeight);

		// caption splitter line
		g.setColor( 0x00333300);
		g.drawLine( 0, y + h, ClimateCanvas2.clipWidth, y + h);

		g.drawRect( x, y, w, textAreaHeight);

		// Clipped to the caption so the background image only fills the caption strip.
		g.setClip( x + 1, y + 1, w - 1, h - 1);
		g.drawImage( ClimateCanvas2.backgroundImage, x -1, y -1, Graphics.TOP | Graphics.LEFT);

		// draw centered caption
		drawCentered( g, title, ClimateCanvas2.clipWidth / 2 - measureText( title) / 2, y + textIndent);

		// draw body lines centered
		int ix= 0;
		// The body is cut by character count: clip width 128 and character width 8 give chunks of
		// 16.
		int thisLineLength= ClimateCanvas2.clipWidth / ClimateCanvas2.charWidth;
		int length= body.length();

		for( int i= 0; i < length; i= i + thisLineLength) {
			String thisLine= body.substring( i, (i + thisLineLength) < length ? (i + thisLineLength) : length);
			drawCentered( g, //
			thisLine, (ClimateCanvas2.clipWidth / 2) - measureText( thisLine) / 2,
			y + (((textAreaHeight + h) / 2) - (((ClimateCanvas2.charHeight + 1) * lines) / 2)) + (ClimateCanvas2.charHeight + 1) * ix);
			ix++;
		}
	}

	private static int countLines( int measure, int w) {
		int lines= 1;
		// Subtracts the width until the rest fits; a measure not above w gives 1.
		while( measure > w) {
			measure= measure - w;
			lines++;
		}
		return lines;
	}

	private static int measureText( String s) {
		return ClimateCanvas2.stringWidth( s);
	}

	private static void drawCentered( Graphics g, String s, int x, int y) {
		ClimateCanvas2.drawText( g, s, x, y);
	}
}
