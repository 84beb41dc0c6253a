/*
 * Paints the main frame, dialogs, menus, progress bars and a multi-tap text editor onto the shared
 * Graphics in MainCanvas.graphics, taking colours, images, labels and state flags from AppState.
 * Dialog methods stack the same primitives: drawPanel or drawBevelFill for the body, drawHeaderBar
 * for the gradient title, TextUtil.drawText in the sprites or tiles font, and drawLeftOption or
 * drawRightOption for the soft buttons, then call refreshScreen, which repaints and blocks until
 * the paint has run. Every offset derives from MainCanvas.reservedHeight, the height of one row,
 * and rows sit reservedHeight + 2 pixels apart. Palette entry 2 is the light edge, 4 the dark
 * edge, 3 the panel face and 0 the field background; menus fill the highlighted row in the colour
 * drawPanel leaves set and redraw its text in the other font. editText and insertChar are the only
 * methods that loop on key input, polling MainCanvas.keyCode between redraws.
 */
package Centurion.fm;

import Centurion.lib.TextUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the main application frame, the dialogs, menus and the small UI
 * primitives they are built from.
 *
 * <p>Every method works directly against {@link MainCanvas#graphics} and reads
 * colours, images, labels and dimensions from {@link AppState} and
 * {@link MainCanvas}.</p>
 *
 * @see MainCanvas
 * @see AppState
 */
public final class ScreenPainter {

	/**
	 * Draws the main application frame: outer bevel, title bar, tab area,
	 * footer line and the list area background.
	 */
	public static final void drawFrame() {
		// All y positions below are measured from reservedHeight. With reservedHeight 12 the title
		// bar fills rows 1 to 12, the tab strip lies between the etched lines at 17/18 and 42/43,
		// the footer box has its dark top line at 48 and its text at 49, and the list area has its
		// dark top line at 67 and its fill from 68 down.
		final int width = MainCanvas.width;
		// The frame stops reservedHeight + 5 pixels above the canvas bottom; nothing in this
		// method paints that bottom strip, so whatever was drawn there before stays.
		final int height = MainCanvas.height - (MainCanvas.reservedHeight + 5);

		// The whole frame is first filled in the light colour and then refilled from (1, 1) in the
		// panel colour, so the light colour survives only in row 0 and column 0, which become the
		// top-left highlight of the outer bevel. The dark right and bottom edges are added further
		// down.
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		MainCanvas.graphics.fillRect(0, 0, width, height);

		MainCanvas.graphics.setColor(AppState.palette[3][0], AppState.palette[3][1], AppState.palette[3][2]);
		MainCanvas.graphics.fillRect(1, 1, width - 1, height - 1);

		// The title bar uses the coloured gradient across the full width, with images[0] as its
		// icon and the title text clipped 8 pixels before the right edge.
		ScreenPainter.drawHeaderBar(true, 1, 1, width,
				AppState.images[0],
				AppState.title, width - 8);

		// Light halves of the etched lines. Each is drawn one pixel below or right of a dark line
		// drawn later in palette entry 4, so every groove reads as dark over light.
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);

		// Light lines one pixel under the dark lines at reservedHeight + 5 and reservedHeight +
		// 30, framing the tab strip top and bottom.
		MainCanvas.graphics.drawLine(1, MainCanvas.reservedHeight + 6, width - 2, MainCanvas.reservedHeight + 6);
		MainCanvas.graphics.drawLine(1, MainCanvas.reservedHeight + 31, width - 2, MainCanvas.reservedHeight + 31);

		// Vertical grooves at x 5/6 and 98/99 bracket the four tab icons, which start at x 13, 35,
		// 56 and 77; drawTabHighlight clears only the strip between them.
		MainCanvas.graphics.drawLine(6, MainCanvas.reservedHeight + 8, 6, MainCanvas.reservedHeight + 27);
		MainCanvas.graphics.drawLine(99, MainCanvas.reservedHeight + 8, 99, MainCanvas.reservedHeight + 27);

		// The footer box is first filled in the light colour and then refilled in the background
		// colour further down, which covers this fill whole.
		MainCanvas.graphics.fillRect(6, MainCanvas.reservedHeight + 37, width - 12, MainCanvas.reservedHeight);

		// Light right and bottom edges of the footer box, which runs from reservedHeight + 36 down
		// to 2 * reservedHeight + 38, one row tall plus its frame.
		MainCanvas.graphics.drawLine(width - 5, MainCanvas.reservedHeight + 36, width - 5,
				MainCanvas.reservedHeight * 2 + 37);
		MainCanvas.graphics.drawLine(width - 5, MainCanvas.reservedHeight * 2 + 38, 4, MainCanvas.reservedHeight * 2 + 38);

		// Light right and bottom edges of the list area; the area ends at height - 7, leaving a
		// 6-pixel margin above the outer bottom edge.
		MainCanvas.graphics.drawLine(width - 5, MainCanvas.reservedHeight * 2 + 44, width - 5, height - 7);
		MainCanvas.graphics.drawLine(width - 5, height - 7, 5, height - 7);

		// Field background colour for the two sunken areas, the footer box and the list area.
		MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
		MainCanvas.graphics.fillRect(6, MainCanvas.reservedHeight + 37, width - 12, MainCanvas.reservedHeight);

		// The list fill runs from 2 * reservedHeight + 44 to height - 9, inside the light bottom
		// edge at height - 7. drawSelectionRect puts list row 0 at 2 * reservedHeight + 45, so its
		// outlines land inside this fill.
		MainCanvas.graphics.fillRect(6, MainCanvas.reservedHeight * 2 + 44, width - 12,
				height - 8 - (MainCanvas.reservedHeight * 2 + 44));

		// Dark colour for the outer right and bottom edges, the upper halves of the etched lines
		// and the top and left sides of the sunken footer and list frames.
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		MainCanvas.graphics.drawLine(width - 1, 0, width - 1, height - 1);
		MainCanvas.graphics.drawLine(1, MainCanvas.reservedHeight + 5, width - 2, MainCanvas.reservedHeight + 5);
		MainCanvas.graphics.drawLine(1, MainCanvas.reservedHeight + 30, width - 2, MainCanvas.reservedHeight + 30);

		// Dark partners of the light vertical grooves drawn earlier at x 6 and 99.
		MainCanvas.graphics.drawLine(5, MainCanvas.reservedHeight + 8, 5, MainCanvas.reservedHeight + 27);
		MainCanvas.graphics.drawLine(98, MainCanvas.reservedHeight + 8, 98, MainCanvas.reservedHeight + 27);

		// Dark top and left sides of the footer box; together with the light right and bottom
		// sides drawn above they make the box look sunken.
		MainCanvas.graphics.drawLine(5, MainCanvas.reservedHeight + 36, width - 6, MainCanvas.reservedHeight + 36);
		MainCanvas.graphics.drawLine(5, MainCanvas.reservedHeight + 36, 5, MainCanvas.reservedHeight * 2 + 36);

		// Outer bottom edge at height - 1, pairing with the dark right edge at width - 1 to finish
		// the raised outer bevel.
		MainCanvas.graphics.drawLine(1, height - 1, width, height - 1);

		// Dark top and left sides of the list area, one pixel outside its fill.
		MainCanvas.graphics.drawLine(5, MainCanvas.reservedHeight * 2 + 43, width - 6, MainCanvas.reservedHeight * 2 + 43);
		MainCanvas.graphics.drawLine(5, MainCanvas.reservedHeight * 2 + 43, 5, height - 8);

		// Tab icons come last so no fill above covers them; drawTabHighlight redraws the same
		// icons after clearing the tab strip.
		ScreenPainter.drawTabIcons();

		// Footer text starts at x 9 on the first row inside the footer box and is clipped at
		// canvas width - 12, the box's right margin.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.footer, 9, MainCanvas.reservedHeight + 37, 0,
				MainCanvas.width - 12);

	}

	private static final void drawTabIcons() {
		// Icons images[1] to images[4] are drawn at x 13, 35, 56 and 77 with anchor 20
		// (Graphics.TOP | Graphics.LEFT). drawTabHighlight places its boxes 2 pixels left and 2 up
		// from these positions, so the icon x values and the highlight x values there must change
		// together.
		MainCanvas.graphics.drawImage(AppState.images[1], 13, MainCanvas.reservedHeight + 11, 20);
		MainCanvas.graphics.drawImage(AppState.images[2], 35, MainCanvas.reservedHeight + 11, 20);
		MainCanvas.graphics.drawImage(AppState.images[3], 56, MainCanvas.reservedHeight + 11, 20);
		MainCanvas.graphics.drawImage(AppState.images[4], 77, MainCanvas.reservedHeight + 11, 20);
	}

	/**
	 * Highlights one of the four top tabs and refreshes the screen.
	 *
	 * @param focused    whether the tab row has focus
	 * @param tabIndex   tab to highlight (1-based; above 4 nothing is highlighted)
	 * @param showMarker when focused, draw the tab raised with the marker icon
	 */
	public static final void drawTabHighlight(boolean focused, int tabIndex, boolean showMarker) {
		// Assigned only inside the focused branch, where every path sets it before it is read.
		int highlightX;

		// An index above 4 clears both flags, so only the cleared strip and the plain icons are
		// drawn and no tab appears selected.
		if (tabIndex > 4) {
			focused = false;
			showMarker = false;
		}

		// Clears x 8 to 97 and rows reservedHeight + 7 to reservedHeight + 29 to the panel colour,
		// erasing any earlier highlight while leaving the etched lines at reservedHeight + 5/6 and
		// + 30/31 and the grooves at x 5/6 and 98/99 intact.
		MainCanvas.graphics.setColor(AppState.palette[3][0], AppState.palette[3][1], AppState.palette[3][2]);
		MainCanvas.graphics.fillRect(8, MainCanvas.reservedHeight + 7, 90, 23);

		// The icons are redrawn straight after clearing, because the fill covered them.
		ScreenPainter.drawTabIcons();

		if (focused) {
			// Tab 1, and any other index of 4 or less that is not 2, 3 or 4, maps to x 11. Each
			// value is 2 pixels left of the matching icon x in drawTabIcons.
			highlightX = 11;
			if (tabIndex == 2) {
				highlightX = 33;
			} else if (tabIndex == 3) {
				highlightX = 54;
			} else if (tabIndex == 4) {
				highlightX = 75;
			}

			// Without the marker the box is drawn sunken around the icon; with the marker it is
			// drawn raised and the marker image is added over the tab.
			if (!showMarker) {
				ScreenPainter.drawTabIcons();
				// The box size comes from images[1] alone, so all four tab icons are assumed to
				// share its width and height; drawSunkenBox puts its frame one pixel outside this
				// rectangle.
				ScreenPainter.drawSunkenBox(highlightX, MainCanvas.reservedHeight + 9,
						AppState.images[1].getWidth() + 2,
						AppState.images[1].getHeight() + 2, true);
			} else {
				ScreenPainter.drawSunkenBox(highlightX, MainCanvas.reservedHeight + 9,
						AppState.images[1].getWidth() + 2,
						AppState.images[1].getHeight() + 2, false);
				// The marker image starts at the middle of the raised tab.
				MainCanvas.graphics.drawImage(AppState.images[5],
						highlightX + AppState.images[1].getWidth() / 2, MainCanvas.reservedHeight + 11, 20);
			}
		}

		// Blocks until the repaint has been serviced, so the new highlight is on screen when this
		// returns.
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a gradient title bar (title text + optional icon), using either
	 * the palette gradient or a grey gradient.
	 *
	 * @param active     use the palette gradient instead of the grey one
	 * @param x                  left x coordinate
	 * @param y                  top y coordinate
	 * @param rightExtent        right edge used to draw the gradient columns
	 * @param icon               optional icon drawn before the title (may be {@code null})
	 * @param title              title text
	 * @param maxX       maximum x for the title text
	 */
	public static final void drawHeaderBar(boolean active, int x, int y, int rightExtent, Image icon,
			String title, int maxX) {
		int i;

		// Active gradient: each column starts from palette entry 10 and raises every channel by 1
		// per column until it reaches entry 14's value, after which that channel stays flat. A
		// channel whose target is not above its start never changes. Example: a channel going from
		// 0 to 80 reaches 80 after 80 columns and stays there.
		if (active) {
			int r = AppState.palette[10][0];
			int g = AppState.palette[10][1];
			int b = AppState.palette[10][2];
			// One vertical line per column from x through rightExtent inclusive, each
			// reservedHeight tall; the colour is set before drawing, so the first column gets the
			// exact start colour.
			for (i = x; i <= rightExtent; i++) {
				MainCanvas.graphics.setColor(r, g, b);
				MainCanvas.graphics.drawLine(i, y, i, y + MainCanvas.reservedHeight - 1);
				if (r < AppState.palette[14][0]) {
					r += 1;
				}
				if (g < AppState.palette[14][1]) {
					g += 1;
				}
				if (b < AppState.palette[14][2]) {
					b += 1;
				}
			}
		} else {
			// Inactive gradient: every channel runs from 100 up to 160, one step per column, and
			// is flat from the 61st column on.
			int r = 100;
			int g = 100;
			int b = 100;
			for (i = x; i <= rightExtent; i++) {
				MainCanvas.graphics.setColor(r, g, b);
				MainCanvas.graphics.drawLine(i, y, i, y + MainCanvas.reservedHeight - 1);
				if (r < 160) {
					r += 1;
				}
				if (g < 160) {
					g += 1;
				}
				if (b < 160) {
					b += 1;
				}
			}
		}

		// With an icon the title starts at the icon's width plus 2; without one it starts 2 pixels
		// in. Titles always use the tiles font and are clipped at maxX.
		if (icon != null) {
			MainCanvas.graphics.drawImage(icon, x, y, 20);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, title, x + icon.getWidth() + 2, y, 0,
					maxX);
			// Returning here keeps the title from being drawn a second time at the icon-free
			// position.
			return;
		}
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, title, x + 2, y, 0, maxX);
	}

	/**
	 * Draws the file API selection dialog: a group box with three radio rows,
	 * followed by the left and right soft buttons.
	 *
	 * @param mode       currently chosen radio entry (0..2)
	 * @param option     cursor position: 0..2 a radio row, 3 the left button,
	 *                   above 3 the right button
	 * @param pressed whether the focused button is drawn pressed
	 */
	public static final void drawFileApiPanel(int x, int y, int width, int height, int mode, int option,
			boolean pressed) {
		// Layout with reservedHeight 12: title at y, group box from y + 24 five rows tall, radio
		// rows at y + 36, y + 50 and y + 64 (reservedHeight + 2 apart), and the two buttons along
		// the bottom edge.
		ScreenPainter.drawPanel(x, y, width, height);

		// Title is clipped reservedHeight pixels before the panel's right edge.
		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.title, x + (width - MainCanvas.reservedHeight));

		// The group box caption labels[16] is drawn in the sprites font on the box's top edge; the
		// box starts two rows down and spans five rows, so it encloses all three radio rows.
		ScreenPainter.drawGroupBox(x + 5, y + MainCanvas.reservedHeight * 2, width - 11,
				MainCanvas.reservedHeight * 5, AppState.labels[16], true);

		// Row labels start at x + 12 + 1.5 * reservedHeight, right of the radio boxes drawn at x +
		// 12 that are reservedHeight - 1 wide; with reservedHeight 12 the labels start at x + 30
		// and the boxes end at x + 23.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[17],
				x + 12 + MainCanvas.reservedHeight + MainCanvas.reservedHeight / 2, y + MainCanvas.reservedHeight * 3, 0,
				x + width - 12);

		// Rows 1 and 2 show the names returned by ExternalFiles.apiName and FileSystem.apiName;
		// row 0 shows labels[17].
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, ExternalFiles.apiName(),
				x + 12 + MainCanvas.reservedHeight + MainCanvas.reservedHeight / 2, y + MainCanvas.reservedHeight * 4 + 2,
				0, x + width - 12);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, FileSystem.apiName(),
				x + 12 + MainCanvas.reservedHeight + MainCanvas.reservedHeight / 2, y + MainCanvas.reservedHeight * 5 + 4,
				0, x + width - 12);

		// Exactly one box is checked, matching mode. Each block draws all three boxes, so a mode
		// outside 0 to 2 draws no radio boxes at all.
		if (mode == 0) {
			ScreenPainter.drawRadioDot(1, x + 12, y + MainCanvas.reservedHeight * 3, true);
			ScreenPainter.drawRadioDot(1, x + 12, y + MainCanvas.reservedHeight * 4 + 2, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + MainCanvas.reservedHeight * 5 + 4, false);
		}

		if (mode == 1) {
			ScreenPainter.drawRadioDot(1, x + 12, y + MainCanvas.reservedHeight * 3, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + MainCanvas.reservedHeight * 4 + 2, true);
			ScreenPainter.drawRadioDot(1, x + 12, y + MainCanvas.reservedHeight * 5 + 4, false);
		}

		if (mode == 2) {
			ScreenPainter.drawRadioDot(1, x + 12, y + MainCanvas.reservedHeight * 3, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + MainCanvas.reservedHeight * 4 + 2, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + MainCanvas.reservedHeight * 5 + 4, true);
		}

		// A radio-row cursor is shown with dark corner lines and the marker image; both buttons
		// are then drawn plain.
		if (option < 3) {
			if (option == 0) {
				// Corner lines start one pixel inside the radio box (box at x + 12 on that row)
				// and are reservedHeight - 2 long; the marker image sits 4 pixels in and 2 down
				// from the box corner.
				ScreenPainter.drawCornerLines(x + 13, y + MainCanvas.reservedHeight * 3 + 1, MainCanvas.reservedHeight - 2,
						MainCanvas.reservedHeight - 2);
				MainCanvas.graphics.drawImage(AppState.images[5], x + 16,
						y + MainCanvas.reservedHeight * 3 + 2, 20);
			}

			if (option == 1) {
				ScreenPainter.drawCornerLines(x + 13, y + MainCanvas.reservedHeight * 4 + 3, MainCanvas.reservedHeight - 2,
						MainCanvas.reservedHeight - 2);
				MainCanvas.graphics.drawImage(AppState.images[5], x + 16,
						y + MainCanvas.reservedHeight * 4 + 4, 20);
			}

			if (option == 2) {
				ScreenPainter.drawCornerLines(x + 13, y + MainCanvas.reservedHeight * 5 + 5, MainCanvas.reservedHeight - 2,
						MainCanvas.reservedHeight - 2);
				MainCanvas.graphics.drawImage(AppState.images[5], x + 16,
						y + MainCanvas.reservedHeight * 5 + 6, 20);
			}

		}

		// option 3 focuses the left button labels[6] and any larger value the right button
		// labels[46]; pressed changes only the focused button's bevel.
		if (option >= 3) {
			if (option == 3) {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, pressed, true);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
			} else {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, true);
			}
		} else {
			// For a radio-row cursor neither button gets a focus frame or marker.
			ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);

			ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
		}

		// Blocks until this frame is on screen.
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a two-button question panel. {@code noFocused} puts the selection
	 * frame on the right button (No), otherwise it is on the left one (Yes);
	 * {@code pressed} draws that button pressed.
	 */
	public static final void drawQuestionPanel(int x, int y, int width, int height, String header, String body, boolean noFocused,
			boolean pressed) {
		// The body starts a third of a row below the title bar; both buttons share the bottom
		// edge, with labels[1] on the left and labels[0] on the right.
		ScreenPainter.drawBevelFill(x, y, width, height);

		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, header, x + (width - 6));
		// The body text is clipped 6 pixels before the right edge, the same limit as the title.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, body, x + 4, y + MainCanvas.reservedHeight + MainCanvas.reservedHeight / 3, 0,
				x + (width - 6));

		// Label positions and clip limits match drawLeftOption and drawRightOption; this method
		// draws the two buttons inline rather than calling them.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[1], x + 9, y + height - (MainCanvas.reservedHeight + 4),
				0, x + width / 3 + 2);

		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[0], x + width + 4 - width / 3,
				y + height - (MainCanvas.reservedHeight + 4), 0, x + (width - 6) + 2);

		// Left button top and left edges: light normally, dark when the left button is both
		// focused and pressed.
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		if (!noFocused && pressed) {
			MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		}

		// With reservedHeight 12 and width 150 at x 0, the left button's top edge runs from x 7 to
		// x 51 at y + height - 16.
		MainCanvas.graphics.drawLine(x + 7, y + height - (MainCanvas.reservedHeight + 4), (x + width / 3) + 1,
				y + height - (MainCanvas.reservedHeight + 4));
		MainCanvas.graphics.drawLine(x + 7, y + height - (MainCanvas.reservedHeight + 4), x + 7, y + height - 4);

		// Right button top and left edges follow the same rule, keyed on noFocused being true.
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		if (noFocused && pressed) {
			MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		}

		MainCanvas.graphics.drawLine(x + width - 6, y + height - (MainCanvas.reservedHeight + 4),
				(x + width) - width / 3, y + height - (MainCanvas.reservedHeight + 4));
		MainCanvas.graphics.drawLine((x + width) - width / 3, y + height - (MainCanvas.reservedHeight + 4),
				(x + width) - width / 3, y + height - 4);

		// Left button bottom and right edges take the opposite colour from its top and left, so a
		// pressed button shows dark over light.
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		if (!noFocused && pressed) {
			MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		}

		MainCanvas.graphics.drawLine(x + 7, y + height - 4, (x + width / 3) + 0, y + height - 4);
		MainCanvas.graphics.drawLine((x + width / 3) + 1, y + height - 4, (x + width / 3) + 1,
				y + height - (MainCanvas.reservedHeight + 4));

		// Right button bottom and right edges, opposite to its top and left edges as above.
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		if (noFocused && pressed) {
			MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		}

		MainCanvas.graphics.drawLine(x + width - 6, y + height - (MainCanvas.reservedHeight + 4), x + width - 6,
				y + height - 4);
		MainCanvas.graphics.drawLine(x + width - 6, y + height - 4, (x + width) - width / 3, y + height - 4);

		// The focus frame in palette entry 1 and the marker are always drawn on one of the two
		// buttons; there is no unfocused state in this panel.
		MainCanvas.graphics.setColor(AppState.palette[1][0], AppState.palette[1][1], AppState.palette[1][2]);
		// noFocused puts the selection frame and marker on the right button.
		if (noFocused) {
			// Same frame rectangle and marker position as drawRightOption uses for a focused
			// button.
			MainCanvas.graphics.drawRect((x + width) - 1 - width / 3, y + height - (MainCanvas.reservedHeight + 5),
					width / 3 - 4, MainCanvas.reservedHeight + 2);
			MainCanvas.graphics.drawImage(AppState.images[5], (x + width) - width / 8,
					y + height - (MainCanvas.reservedHeight + 4), 20);
		} else {
			// Same frame rectangle and marker position as drawLeftOption uses for a focused
			// button.
			MainCanvas.graphics.drawRect(x + 6, y + height - (MainCanvas.reservedHeight + 5), width / 3 - 4,
					MainCanvas.reservedHeight + 2);
			MainCanvas.graphics.drawImage(AppState.images[5], x + width / 4, y + height - (MainCanvas.reservedHeight + 4), 20);
		}

		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a message panel: title bar, one body line and a single right
	 * button.
	 *
	 * @param header      title text
	 * @param bodyText    text displayed in the body of the panel
	 * @param useAltFont  draw the body with the message font
	 * @param pressed     whether the button is drawn pressed
	 */
	public static final void drawMessagePanel(int x, int y, int width, int height, String header, String bodyText, boolean useAltFont,
			boolean pressed) {
		// Same body and title as drawQuestionPanel, with a single right button labelled labels[6]
		// that is always drawn focused.
		ScreenPainter.drawBevelFill(x, y, width, height);

		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, header, x + (width - 6));

		// The icons font is used only when useAltFont is set; otherwise the body uses the sprites
		// font like the other dialogs.
		if (useAltFont) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.icons, bodyText, x + 4,
					y + MainCanvas.reservedHeight + MainCanvas.reservedHeight / 3, 0, x + (width - 6));
		} else {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, bodyText, x + 4,
					y + MainCanvas.reservedHeight + MainCanvas.reservedHeight / 3, 0, x + (width - 6));
		}

		ScreenPainter.drawRightOption(AppState.labels[6], x, y, width, height, pressed, true);

		ScreenPainter.refreshScreen();
	}

	/**
	 * Fills a rectangle with the dialog background colour and draws a bevel
	 * border (light top/left, dark bottom/right) around it.
	 */
	public static final void drawBevelFill(int x, int y, int width, int height) {
		// The fill covers x to x + width - 1 and y to y + height - 1; the dark edges are drawn at
		// x + width and y + height, one pixel outside the fill.
		MainCanvas.graphics.setColor(AppState.palette[3][0], AppState.palette[3][1], AppState.palette[3][2]);
		MainCanvas.graphics.fillRect(x, y, width, height);

		// Dark bottom and right edges; each line runs the full width or height so the two meet at
		// the corner.
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		MainCanvas.graphics.drawLine(x, y + height, x + width, y + height);
		MainCanvas.graphics.drawLine(x + width, y + height, x + width, y);

		// Light left edge at x + 1, inside the fill, and light top edge at y - 1, above it.
		// drawPanel uses the same placement except that its top edge starts at x + 1.
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		MainCanvas.graphics.drawLine(x + 1, y, x + 1, (y + height) - 1);
		MainCanvas.graphics.drawLine(x, y - 1, x + width, y - 1);
	}

	/**
	 * Draws a soft button at the bottom-right corner of the given panel.
	 */
	public static final void drawRightOption(String label, int x, int y, int width, int height, boolean pressed,
			boolean focused) {
		// With x 0, width 150, height 100 and reservedHeight 12: the button spans x 100 to 144 and
		// y 84 to 96, the label starts at 104 and is clipped at 146, the focus frame is drawn from
		// (99, 83) at 46 by 14, and the marker sits at x 132.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, label, x + width + 4 - width / 3,
				y + height - (MainCanvas.reservedHeight + 4), 0, x + (width - 6) + 2);

		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		// Pressed, the top and left edges are dark, which draws the button sunken.
		if (!pressed) {
			MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		}

		MainCanvas.graphics.drawLine(x + width - 6, y + height - (MainCanvas.reservedHeight + 4),
				(x + width) - width / 3, y + height - (MainCanvas.reservedHeight + 4));
		MainCanvas.graphics.drawLine((x + width) - width / 3, y + height - (MainCanvas.reservedHeight + 4),
				(x + width) - width / 3, y + height - 4);

		// Bottom and right edges take the colour the top and left did not, so the two halves
		// always contrast.
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		if (!pressed) {
			MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		}

		MainCanvas.graphics.drawLine(x + width - 6, y + height - (MainCanvas.reservedHeight + 4), x + width - 6,
				y + height - 4);
		MainCanvas.graphics.drawLine(x + width - 6, y + height - 4, (x + width) - width / 3, y + height - 4);

		// An unfocused call draws no frame and erases nothing, so an earlier focus frame
		// disappears only because the callers repaint the panel before calling this.
		if (focused) {
			MainCanvas.graphics.setColor(AppState.palette[1][0], AppState.palette[1][1], AppState.palette[1][2]);
			MainCanvas.graphics.drawRect((x + width) - 1 - width / 3, y + height - (MainCanvas.reservedHeight + 5),
					width / 3 - 4, MainCanvas.reservedHeight + 2);
			MainCanvas.graphics.drawImage(AppState.images[5], (x + width) - width / 8,
					y + height - (MainCanvas.reservedHeight + 4), 20);
		}
	}

	/**
	 * Draws a soft button at the bottom-left corner
	 * (mirror of {@link #drawRightOption}).
	 */
	public static final void drawLeftOption(String label, int x, int y, int width, int height, boolean pressed,
			boolean focused) {
		// Mirror geometry: with x 0, width 150, height 100 and reservedHeight 12 the button spans
		// x 7 to 51, the label starts at 9 and is clipped at 52, the focus frame starts at (6, 83)
		// with width 46, and the marker sits at x 37.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, label, x + 9, y + height - (MainCanvas.reservedHeight + 4), 0,
				x + width / 3 + 2);

		// Same colour rule as drawRightOption: pressed gives dark top and left edges and light
		// bottom and right ones.
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		if (!pressed) {
			MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		}

		MainCanvas.graphics.drawLine(x + 7, y + height - (MainCanvas.reservedHeight + 4), (x + width / 3) + 1,
				y + height - (MainCanvas.reservedHeight + 4));
		MainCanvas.graphics.drawLine(x + 7, y + height - (MainCanvas.reservedHeight + 4), x + 7, y + height - 4);

		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		if (!pressed) {
			MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		}

		MainCanvas.graphics.drawLine(x + 7, y + height - 4, (x + width / 3) + 0, y + height - 4);
		MainCanvas.graphics.drawLine((x + width / 3) + 1, y + height - 4, (x + width / 3) + 1,
				y + height - (MainCanvas.reservedHeight + 4));

		// The frame and marker are added only for the focused button, as in drawRightOption.
		if (focused) {
			MainCanvas.graphics.setColor(AppState.palette[1][0], AppState.palette[1][1], AppState.palette[1][2]);
			MainCanvas.graphics.drawRect(x + 6, y + height - (MainCanvas.reservedHeight + 5), width / 3 - 4,
					MainCanvas.reservedHeight + 2);
			MainCanvas.graphics.drawImage(AppState.images[5], x + width / 4, y + height - (MainCanvas.reservedHeight + 4), 20);
		}
	}

	/**
	 * Draws the file details panel: name, folder, size, capacity and free
	 * space. Sizes are shown in bytes, kilobytes or megabytes.
	 *
	 * @param path      full path of the file
	 * @param name      file name, the tail of {@code path}
	 */
	public static final void drawFileDetails(int x, int y, int width, int height, boolean pressed, String path, String name,
			int size, int capacity, int freeSpace) {
		// Text rows start a quarter row below the title bar.
		int rowY = y + MainCanvas.reservedHeight + MainCanvas.reservedHeight / 4;
		int rowStep;
		// The rows are 1.5 rows apart only when height is exactly six such steps, 108 for
		// reservedHeight 12; any other height packs them one reservedHeight apart.
		if (height == (MainCanvas.reservedHeight + MainCanvas.reservedHeight / 2) * 6) {
			rowStep = MainCanvas.reservedHeight + MainCanvas.reservedHeight / 2;
		} else {
			rowStep = MainCanvas.reservedHeight;
		}

		ScreenPainter.drawBevelFill(x, y, width, height);

		// Title is labels[31] followed by the file name.
		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.labels[31] + ": " + name,
				x + (width - 6));
		// Folder line: path with name's length cut off its end, so name must be the tail of path.
		// For path /a/b/c.txt and name c.txt it shows /a/b/; a name longer than path makes
		// substring throw.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
				AppState.labels[39] + " " + path.substring(0, path.length() - name.length()), x + 4, rowY, 0,
				x + (width - 6));

		rowY += rowStep;
		// Size row: below 1024 in bytes; 1024 to 1022976 (999 * 1024) as whole kilobytes with one
		// decimal digit plus the exact byte count in parentheses; above that in megabytes the same
		// way. The separator is a comma and is left out when the digit is 0.
		if (size < 1024) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
					AppState.labels[40] + " " + size + " " + AppState.labels[41], x + 4, rowY, 0, x + (width - 6));
		} else if (size >= 1024 & size <= 1022976) {
			int fraction;
			// The digit is (size mod 1024) / 103, which runs 0 to 9. Example: 1300 bytes leave
			// 276, and 276 / 103 = 2, so the row shows 1,2 followed by labels[42] and (1300
			// followed by labels[41]).
			if ((fraction = ScreenPainter.remainderQuotient(size, 1024, 103)) > 0) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
						AppState.labels[40] + " " + size / 1024 + "," + fraction + " " + AppState.labels[42] + " ("
								+ size + " " + AppState.labels[41] + ")", x + 4, rowY, 0, x + (width - 6));
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
						AppState.labels[40] + " " + size / 1024 + " " + AppState.labels[42] + " (" + size + " "
								+ AppState.labels[41] + ")", x + 4, rowY, 0, x + (width - 6));
			}
		} else {
			int fraction;
			// Megabyte digit: (size mod 1048576) / 104858, again 0 to 9. Example: 2,400,000 bytes
			// leave 302,848, which gives 2, so the row shows 2,2 with labels[43].
			if ((fraction = ScreenPainter.remainderQuotient(size, 1048576, 104858)) > 0) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
						AppState.labels[40] + " " + size / 1048576 + "," + fraction + " " + AppState.labels[43] + " ("
								+ size + " " + AppState.labels[41] + ")", x + 4, rowY, 0, x + (width - 6));
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
						AppState.labels[40] + " " + size / 1048576 + " " + AppState.labels[43] + " (" + size + " "
								+ AppState.labels[41] + ")", x + 4, rowY, 0, x + (width - 6));
			}
		}

		rowY += rowStep;
		int capacityFraction;
		// Capacity is always given in megabytes, even below 1 MB: 300,000 gives quotient 0 and
		// digit 2, shown as 0,2 followed by the exact byte count.
		if ((capacityFraction = ScreenPainter.remainderQuotient(capacity, 1048576, 104858)) > 0) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
					AppState.labels[44] + " " + capacity / 1048576 + "," + capacityFraction + " " + AppState.labels[43]
							+ " (" + capacity + " " + AppState.labels[41] + ")", x + 4, rowY, 0, x + (width - 6));
		} else {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
					AppState.labels[44] + " " + capacity / 1048576 + " " + AppState.labels[43] + " (" + capacity + " "
							+ AppState.labels[41] + ")", x + 4, rowY, 0, x + (width - 6));
		}

		rowY += rowStep;
		// Free space below 1024 shows only the byte count in parentheses after labels[45], with no
		// scaled value; larger values follow the size row's kilobyte and megabyte rules.
		if (freeSpace < 1024) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
					AppState.labels[45] + " (" + freeSpace + " " + AppState.labels[41] + ")", x + 4, rowY, 0,
					x + (width - 6));
		} else if (freeSpace >= 1024 & freeSpace <= 1022976) {
			int fraction;
			if ((fraction = ScreenPainter.remainderQuotient(freeSpace, 1024, 103)) > 0) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
						AppState.labels[45] + " " + freeSpace / 1024 + "," + fraction + " " + AppState.labels[42] + " ("
								+ freeSpace + " " + AppState.labels[41] + ")", x + 4, rowY, 0, x + (width - 6));
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
						AppState.labels[45] + " " + freeSpace / 1024 + " " + AppState.labels[42] + " (" + freeSpace + " "
								+ AppState.labels[41] + ")", x + 4, rowY, 0, x + (width - 6));
			}
		} else {
			int fraction;
			if ((fraction = ScreenPainter.remainderQuotient(freeSpace, 1048576, 104858)) > 0) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
						AppState.labels[45] + " " + freeSpace / 1048576 + "," + fraction + " " + AppState.labels[43]
								+ " (" + freeSpace + " " + AppState.labels[41] + ")", x + 4, rowY, 0, x + (width - 6));
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
						AppState.labels[45] + " " + freeSpace / 1048576 + " " + AppState.labels[43] + " (" + freeSpace
								+ " " + AppState.labels[41] + ")", x + 4, rowY, 0, x + (width - 6));
			}
		}

		// One right button labelled labels[6], always focused; pressed only switches its bevel.
		ScreenPainter.drawRightOption(AppState.labels[6], x, y, width, height, pressed, true);
		ScreenPainter.refreshScreen();
	}

	/** Returns {@code (value % modulus) / divisor} for non-negative values (layout helper). */
	public static final int remainderQuotient(int value, int modulus, int divisor) {
		// Uses repeated subtraction instead of %: it loops value / modulus times, so modulus must
		// be positive or the loop never ends for non-negative values. A negative value skips the
		// loop and is divided as it is. Example: (1300, 1024, 103) leaves 276 and returns 2.
		while (value >= modulus) {
			value -= modulus;
		}
		return value / divisor;
	}

	/** Returns {@code value % modulus} for non-negative values (small helper used by layout). */
	public static final int remainder(int value, int modulus) {
		// Same loop without the division, with the same positive-modulus rule. Example: (117, 100)
		// returns 17, which drawProgressValue turns into extra pixels per ten percent.
		while (value >= modulus) {
			value -= modulus;
		}
		return value;
	}

	/** Outlines the given row of the file list. */
	public static final void drawSelectionRect(int row, int rightX) {
		// row counts from 0 at the first visible list line, at y = 2 * reservedHeight + 45, one
		// pixel inside the list fill drawn by drawFrame; drawRect covers reservedHeight + 1 rows,
		// so the outline spans the full row.
		MainCanvas.graphics.setColor(AppState.palette[7][0], AppState.palette[7][1], AppState.palette[7][2]);

		// The outline width is rightX - 6. Rows start below the two header rows and are line
		// height + 2 apart, matching the list layout in drawFrame.
		MainCanvas.graphics.drawRect(7, MainCanvas.reservedHeight * 2 + 45 + (MainCanvas.reservedHeight + 2) * row, (MainCanvas.width - 6) - (MainCanvas.width - rightX),
				MainCanvas.reservedHeight);
	}

	/**
	 * Draws the context menu. Items that do not apply to the current list
	 * entry are drawn with the alternate font.
	 *
	 * @param visibleCount    number of rows shown
	 * @param selectedRow     highlighted row (1-based, relative to the view)
	 * @param firstIndex      index of the first shown item
	 * @param showMarker draw the marker icon on the highlighted row
	 */
	public static final void drawFileMenu(int x, int y, int width, int height, int visibleCount, int selectedRow, int firstIndex,
			String[] listItems, boolean showMarker) {
		// drawPanel leaves palette entry 8 set, and the selection fill just below draws in it.
		ScreenPainter.drawPanel(x, y, width, height);

		// Draw selection
		MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * (selectedRow - 1), width - 2, MainCanvas.reservedHeight);

		// next is the top of the item row being drawn: half a row below the panel top, then
		// reservedHeight + 2 per item. The selection fill and the marker use the same spacing with
		// selectedRow - 1.
		int next = y + MainCanvas.reservedHeight / 2;

		// Draws items firstIndex through firstIndex + visibleCount - 1, so listItems must hold
		// that many entries. Item i is highlighted when firstIndex + selectedRow equals i + 1,
		// because selectedRow counts from 1 within the view: firstIndex 2 and selectedRow 1
		// highlight item 2. On the highlighted row the two fonts swap, so greyed and normal items
		// stay distinct over the fill.
		for (int i = firstIndex; i <= (visibleCount - 1) + firstIndex; i++) {
			// Item 0 is greyed, drawn in the tiles font when not highlighted and the sprites font
			// when highlighted, while the current list entry ends with [..]; otherwise it is
			// normal.
			if (i == 0) {
				if (firstIndex + selectedRow == 1) {
					// The current list entry is entries[topIndex + cursor], re-read for each
					// conditional item, so that index must be valid while this menu is drawn.
					if (AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]")) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				} else {
					if (AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]")) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				}
			} else if (i == 1) {
				// Rows 1, 6 and 9 end a group and get an etched line at their bottom edge.
				ScreenPainter.drawUnderline(x, next, width);
				// Item 1 always looks enabled and carries a submenu arrow: images[8] on the
				// highlighted row, images[7] elsewhere.
				if (firstIndex + selectedRow == 2) {
					TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					MainCanvas.graphics.drawImage(AppState.images[8], x + (width - MainCanvas.reservedHeight), next, 20);
				} else {
					TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					MainCanvas.graphics.drawImage(AppState.images[7], x + (width - MainCanvas.reservedHeight), next, 20);
				}
			} else if (i == 2) {
				// Highlighted item 2: the sprites font means greyed here, the tiles font means
				// enabled.
				if (firstIndex + selectedRow == 3) {
					if (!AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]")) {
						// Item 2 is available only while not every entry is marked, the list does
						// not show the roots and the entry is not marked yet.
						if (AppState.lastPicked >= AppState.itemCount - 1) {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						} else if (!AppState.atRoots() & !AppState.entryMarked()) {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						} else {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						}
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				} else {
					// Non-highlighted item 2 repeats the tests above with the two fonts exchanged.
					if (!AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]")) {
						if (AppState.lastPicked >= AppState.itemCount - 1) {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						} else if (!AppState.atRoots() & !AppState.entryMarked()) {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						} else {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						}
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				}
			} else if (i == 3) {
				// A negative lastPicked (nothing marked) greys items 3 to 5. Otherwise items 3
				// and 4 are greyed where cannotPasteHere.
				if (AppState.lastPicked < 0) {
					if (firstIndex + selectedRow == 4) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				} else {
					if (firstIndex + selectedRow == 4) {
						// With something picked, item 3 is greyed exactly when cannotPasteHere
						// returns true; on the highlighted row the fonts are swapped as elsewhere.
						if (!AppState.cannotPasteHere()) {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						} else {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						}
					} else {
						if (!AppState.cannotPasteHere()) {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						} else {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						}
					}
				}
			} else if (i == 4) {
				// Item 4 follows item 3's rules: greyed while lastPicked is negative, otherwise
				// greyed when cannotPasteHere returns true.
				if (AppState.lastPicked < 0) {
					if (firstIndex + selectedRow == 5) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				} else {
					if (firstIndex + selectedRow == 5) {
						if (!AppState.cannotPasteHere()) {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						} else {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						}
					} else {
						if (!AppState.cannotPasteHere()) {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						} else {
							TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						}
					}
				}
			} else if (i == 5) {
				// Item 5 is greyed only while lastPicked is negative; unlike items 3 and 4 it does
				// not consult cannotPasteHere.
				if (AppState.lastPicked < 0) {
					if (firstIndex + selectedRow == 6) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				} else {
					if (firstIndex + selectedRow == 6) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				}
			} else if (i == 6) {
				// Item 6 starts with an etched line under its row and carries an arrow. It is
				// greyed while the current entry ends with [..] and lastPicked is exactly -1, and
				// the arrow image swaps together with the font.
				ScreenPainter.drawUnderline(x, next, width);
				if (firstIndex + selectedRow == 7) {
					// Highlighted and greyed: sprites font and the plain arrow images[7];
					// highlighted and enabled: tiles font and images[8].
					if (AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]") & AppState.lastPicked == -1) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						MainCanvas.graphics.drawImage(AppState.images[7], x + (width - MainCanvas.reservedHeight), next, 20);
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						MainCanvas.graphics.drawImage(AppState.images[8], x + (width - MainCanvas.reservedHeight), next, 20);
					}
				} else {
					if (AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]") & AppState.lastPicked == -1) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						MainCanvas.graphics.drawImage(AppState.images[8], x + (width - MainCanvas.reservedHeight), next, 20);
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
						MainCanvas.graphics.drawImage(AppState.images[7], x + (width - MainCanvas.reservedHeight), next, 20);
					}
				}
			} else if (i == 7) {
				// Item 7 uses item 6's condition, lastPicked exactly -1, but has no arrow.
				if (firstIndex + selectedRow == 8) {
					if (AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]") & AppState.lastPicked == -1) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				} else {
					if (AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]") & AppState.lastPicked == -1) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				}
			} else if (i == 8) {
				// Item 8 tests lastPicked < 0 instead of == -1, so any negative value greys it
				// together with a [..] entry.
				if (firstIndex + selectedRow == 9) {
					if (AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]") & AppState.lastPicked < 0) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				} else {
					if (AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]") & AppState.lastPicked < 0) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				}
			} else if (i == 9) {
				// Item 9 gets an etched line under its row, drawn before its text.
				ScreenPainter.drawUnderline(x, next, width);
				if (firstIndex + selectedRow == 10) {
					// Item 9 is greyed only for the parent folder link while nothing is
					// marked. This mirrors items 6 to 8.
					if (!AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]") | AppState.lastPicked > -1) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				} else {
					if (!AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]") | AppState.lastPicked > -1) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					}
				}
			} else if (i == 10) {
				// Item 10 is always enabled and carries a submenu arrow, like item 1.
				if (firstIndex + selectedRow == 11) {
					TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					MainCanvas.graphics.drawImage(AppState.images[8], x + (width - MainCanvas.reservedHeight), next, 20);
				} else {
					TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
					MainCanvas.graphics.drawImage(AppState.images[7], x + (width - MainCanvas.reservedHeight), next, 20);
				}

			} else {
				// Items from 11 on are drawn in the sprites font whether or not highlighted.
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, listItems[i], x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, next, 0, x + width - (MainCanvas.reservedHeight + 4));
			}

			next += MainCanvas.reservedHeight + 2;
		}

		// The marker sits left of the arrow column, its own width plus 1.5 rows in from the right
		// edge, on the highlighted row.
		if (showMarker) {
			MainCanvas.graphics.drawImage(AppState.images[5], (x + width - AppState.images[5].getWidth()) - MainCanvas.reservedHeight - MainCanvas.reservedHeight / 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * (selectedRow - 1),
					20);
		}

		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a progress dialog with one message line, one progress bar and a
	 * right button.
	 */
	public static final void drawDeleteProgress(String message, int total, int done, int x, int y, int width, int height,
			boolean pressed, boolean focused, boolean active) {
		// With reservedHeight 12: message line at y + 14, progress bar at y + 30, and the button
		// along the bottom edge.
		ScreenPainter.drawPanel(x, y, width, height);

		// active picks the coloured gradient when the dialog is active and the grey one
		// otherwise.
		ScreenPainter.drawHeaderBar(active, x + 2, y, (x + width) - 1, null, AppState.labels[33], x + (width - MainCanvas.reservedHeight));
		// The message is clipped 6 pixels before the right edge and does not wrap onto the bar's
		// row only if it fits on one line.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, message, x + 4, y + MainCanvas.reservedHeight + 2, 0, x + (width - 6));

		// barY is two rows plus 2 below the panel top: (reservedHeight + 2) * 2 + 2.
		ScreenPainter.drawProgressValue(x, y, width, height, y + (MainCanvas.reservedHeight + 2) * 2 + 2, total, done);

		// Button labels[46]; pressed and focused come straight from the caller.
		ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, focused);

		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a progress dialog with one message line, two progress bars (the
	 * current item first, the overall progress below) and a right button.
	 */
	public static final void drawDeleteProgressExtended(String message, int overallTotal, int overallDone, int itemTotal, int itemDone,
			int x, int y, int width, int height, boolean pressed, boolean focused, boolean active) {
		// Same frame as drawDeleteProgress with a second bar below the first.
		ScreenPainter.drawPanel(x, y, width, height);

		// Header bar
		ScreenPainter.drawHeaderBar(active, x + 2, y, (x + width) - 1, null, AppState.labels[33], x + (width - MainCanvas.reservedHeight));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, message, x + 4, y + MainCanvas.reservedHeight + 2, 0, x + (width - 6));

		// Progress value
		ScreenPainter.drawProgressValue(x, y, width, height, y + (MainCanvas.reservedHeight + 2) * 2 + 2, itemTotal, itemDone);

		// The overall bar sits at (reservedHeight + 2) * 3 + 1, one pixel less than a full row
		// below the item bar at (reservedHeight + 2) * 2 + 2; with reservedHeight 12 that is y +
		// 43 against y + 30.
		ScreenPainter.drawProgressValue(x, y, width, height,
				y + (MainCanvas.reservedHeight + 2) * 3 + 1, overallTotal, overallDone);

		ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, focused);

		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a transfer dialog with two text lines, two progress bars (the
	 * current item first, the overall progress below) and a right button.
	 *
	 * @param move use the moving title instead of the copying one
	 */
	public static final void drawCopyProgress(boolean move, String from, String to, int overallTotal, int overallDone,
			int itemTotal, int itemDone, int x, int y, int width, int height,
			boolean pressed, boolean focused, boolean active) {
		// Two text lines and two bars; the title depends on move and the gradient on active.
		ScreenPainter.drawPanel(x, y, width, height);

		// labels[26] is the title when move is false, labels[27] when it is true.
		if (!move) {
			ScreenPainter.drawHeaderBar(active, x + 2, y, (x + width) - 1, null, AppState.labels[26], x + (width - MainCanvas.reservedHeight));
		} else {
			ScreenPainter.drawHeaderBar(active, x + 2, y, (x + width) - 1, null, AppState.labels[27], x + (width - MainCanvas.reservedHeight));
		}
		// From and to lines take rows one and two, each prefixed by its label.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[49] + " " + from, x + 4, y + MainCanvas.reservedHeight + 2, 0,
				x + (width - 6));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[50] + " " + to, x + 4, y + MainCanvas.reservedHeight * 2 + 2,
				0, x + (width - 6));

		// Progress value
		ScreenPainter.drawProgressValue(x, y, width, height, y + MainCanvas.reservedHeight * 3 + 6, itemTotal, itemDone);

		// Bars at 3 * reservedHeight + 6 (item) and 4 * reservedHeight + 7 (overall), e.g. y + 42
		// and y + 55 for reservedHeight 12.
		ScreenPainter.drawProgressValue(x, y, width, height, y + MainCanvas.reservedHeight * 4 + 7, overallTotal, overallDone);

		ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, focused);

		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a segmented progress bar at row {@code barY} followed by the
	 * percentage text. A zero total is shown as complete.
	 */
	public static final void drawProgressValue(int x, int y, int width, int height, int barY, int total, int done) {
		// A zero total would divide by zero below; treating it as 1 of 1 draws a full bar and
		// 100%.
		if (total == 0) {
			total = 1;
			done = 1;
		}

		// Room for the percentage is measured on the widest text it can show, three digits and a
		// percent sign padded by spaces, and is taken off the bar.
		int percentWidth = TextUtil.textWidth(MainCanvas.sprites, " 000% ", 1);
		int barWidth = width - percentWidth;

		// The sunken frame sits one pixel outside a box that starts 6 pixels in from x and is 12
		// narrower than barWidth.
		ScreenPainter.drawSunkenBox(x + 6, barY, barWidth - 12, MainCanvas.reservedHeight - 2, true);

		// Blocks are drawn in palette entry 10, the start colour of the active title gradient.
		MainCanvas.graphics.setColor(AppState.palette[10][0], AppState.palette[10][1], AppState.palette[10][2]);

		int percent;
		// 100L forces long arithmetic: done 30,000,000 of 60,000,000 gives 50, while 100 *
		// 30,000,000 would overflow int. A percent of 0 skips the fill entirely.
		if ((percent = (int) (100L * done / total)) > 0) {
			// fillWidth is the inner bar width. The filled length is percent times its whole
			// hundreds plus percent / 10 times its leftover tens, so bars wider than 100 pixels
			// grow in proportion. Example: fillWidth 117 gives 1 pixel per percent and extra 1, so
			// 50% fills 50 + 5 = 55 pixels and 100% fills 110.
			int fillWidth = barWidth - 13;
			int extra = ScreenPainter.remainder(fillWidth, 100) / 10;
			int filled = percent * (fillWidth / 100) + percent / 10 * extra;

			// Clipping to the bar interior keeps every block inside the frame; the clip is reset
			// to the whole canvas afterwards because the Graphics is shared by all later drawing.
			MainCanvas.graphics.setClip(x + 7, barY + 1, fillWidth, MainCanvas.reservedHeight - 4);
			int startPos = x + 7;

			// Blocks are reservedHeight / 2 wide with 2-pixel gaps, and the loop draws filled /
			// step + 1 of them. Example: reservedHeight 12 gives step 8, so 55 filled pixels draw
			// blocks 0 to 6, seven blocks.
			for (int block = 0; block <= filled / (MainCanvas.reservedHeight / 2 + 2); block++) {
				// Each block is reservedHeight - 4 tall, starting one pixel below barY, inside the
				// sunken frame.
				MainCanvas.graphics.fillRect(startPos, barY + 1, MainCanvas.reservedHeight / 2, MainCanvas.reservedHeight
						- 4);
				startPos = startPos + MainCanvas.reservedHeight / 2 + 2;
			}

			MainCanvas.graphics.setClip(0, 0, MainCanvas.width, MainCanvas.height);
		}

		// The percentage text starts a third of a row past barWidth and is clipped 4 pixels before
		// the reserved text width ends.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, percent + "%", x + barWidth + MainCanvas.reservedHeight / 3, barY,
				0, x + (barWidth + percentWidth - 4));
	}

	/**
	 * Draws a four-row menu; the third row is shown with the alternate font
	 * when the current entry is the parent folder.
	 */
	public static final void drawNewMenu(int x, int y, int width, int height,
			int selectedIndex) {
		// Four rows: labels[60], labels[54], labels[76] and an HTTP row. selectedIndex counts from
		// 0 here, unlike the 1-based menus.
		ScreenPainter.drawPanel(x, y, width, height);

		// This prefix is joined to labels[84] on the fourth row, in both the plain and the
		// highlighted draw.
		String connectionLabel = "HTTP ";

		// Rows start half a row below the panel top and are reservedHeight + 2 apart; text starts
		// 1.5 rows in from x.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[60],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
				x + width - MainCanvas.reservedHeight);

		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[54],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0, x + width - MainCanvas.reservedHeight);

		// The third row is greyed for the parent folder link while nothing is marked: it is drawn
		// in the alternate font then, and the fonts swap on the highlighted row.
		if (AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]")
			& AppState.lastPicked == -1) {
			// Greyed form of the third row: tiles font when not highlighted.
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[76],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 0, x + width - MainCanvas.reservedHeight);
		} else {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[76],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 0, x + width - MainCanvas.reservedHeight);
		}

		// The HTTP row is always enabled.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, connectionLabel + AppState.labels[84],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 0, x + width - MainCanvas.reservedHeight);

		// The etched line goes under the third row; drawUnderline changes the colour, so the
		// selection colour is set again before the fills.
		ScreenPainter.drawUnderline(x, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, width);

		MainCanvas.graphics.setColor(AppState.palette[8][0], AppState.palette[8][1], AppState.palette[8][2]);

		// Each highlight fills its row, redraws the row text in the tiles font and adds the marker
		// half a row from the right edge; a selectedIndex outside 0 to 3 highlights nothing.
		if (selectedIndex == 0) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2, width - 2, MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[60],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
					x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					(x + width - AppState.images[5].getWidth()) - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2, 20);
		}

		if (selectedIndex == 1) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), width - 2,
					MainCanvas.reservedHeight);

			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[54],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0, x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					(x + width - AppState.images[5].getWidth()) - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 2, 20);
		}

		if (selectedIndex == 2) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, width - 2,
					MainCanvas.reservedHeight);

			// The third row keeps its swapped-font rule when highlighted: sprites font when
			// greyed, tiles font when enabled.
			if (AppState.entries[AppState.topIndex + AppState.cursor].endsWith("[..]")
				& AppState.lastPicked == -1) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[76],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 0, x + width - MainCanvas.reservedHeight);
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[76],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 0, x + width - MainCanvas.reservedHeight);
			}

			MainCanvas.graphics.drawImage(AppState.images[5],
					(x + width - AppState.images[5].getWidth()) - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 20);
		}

		if (selectedIndex == 3) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, width - 2,
					MainCanvas.reservedHeight);

			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, connectionLabel + AppState.labels[84],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 0, x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					(x + width - AppState.images[5].getWidth()) - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 20);
		}

		// Blocks until the menu is on screen.
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a dialog whose message line depends on {@code kind},
	 * followed by a text field showing {@code currentValue} and the two soft
	 * buttons.
	 *
	 * @param cursorState 0 no button focused, 1 left button, 2 right button
	 * @param pressed  draws the focused button pressed
	 */
	public static final void drawNameDialog(int kind, String oldName, String currentPath, String currentValue, int x,
			int y, int width, int height, int cursorState, boolean pressed) {
		// Titles: kinds 0 and 1 and any kind of 4 or more use labels[24], kinds 2 and 3 use
		// labels[30].
		ScreenPainter.drawPanel(x, y, width, height);

		if (kind < 2) {
			ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.labels[24], x + (width - MainCanvas.reservedHeight));
		} else {
			if (kind < 4) {
				ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.labels[30], x + (width - MainCanvas.reservedHeight));
			} else {
				ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.labels[24], x + (width - MainCanvas.reservedHeight));
			}
		}

		// Message lines exist for kinds 0 to 4; any other kind shows only the title, the field and
		// the buttons.
		if (kind == 0) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[61], x + 4,
					y + MainCanvas.reservedHeight + 2, 0, x + (width - 6));
		}

		if (kind == 1) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[62], x + 4,
					y + MainCanvas.reservedHeight + 2, 0, x + (width - 6));
		}

		if (kind == 2) {
			// Label 63 is placed on both sides of oldName. Kind 2 (a folder) adds a "/" after the name
			// and kind 3 does not.
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[60] + " " + AppState.labels[63]
					+ oldName + "/" + AppState.labels[63], x + 4, y + MainCanvas.reservedHeight + 2,
					0, x + (width - 6));
		}

		if (kind == 3) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[54] + " " + AppState.labels[63]
					+ oldName + AppState.labels[63], x + 4, y + MainCanvas.reservedHeight + 2, 0, x + (width - 6));
		}

		if (kind == 4) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[115], x + 4,
					y + MainCanvas.reservedHeight + 2, 0, x + (width - 6));
		}

		// Text field: one row tall at 2 * reservedHeight + 4, 6 pixels in from each side, filled
		// in the field background colour.
		MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
		MainCanvas.graphics.fillRect(x + 6, y + MainCanvas.reservedHeight * 2 + 4, width - 12, MainCanvas.reservedHeight);

		// Wrapping is switched off so a long value stays on one line, clipped at x + width - 12;
		// it is switched back on afterwards so later drawText calls wrap again.
		TextUtil.wrapText = false;
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, currentValue, x + 8, y + MainCanvas.reservedHeight * 2 + 4, 0,
				x + width - 12);
		TextUtil.wrapText = true;

		// Dark top and left, light bottom and right, drawn one pixel outside the field: a sunken
		// frame built by hand.
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		MainCanvas.graphics.drawLine(x + 5, y + MainCanvas.reservedHeight * 2 + 3, (x + width) - 5,
				y + MainCanvas.reservedHeight * 2 + 3);
		MainCanvas.graphics.drawLine(x + 5, y + MainCanvas.reservedHeight * 2 + 3, x + 5, y + MainCanvas.reservedHeight * 3 + 5);

		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		MainCanvas.graphics.drawLine(x + 5, y + MainCanvas.reservedHeight * 3 + 5, (x + width) - 5,
				y + MainCanvas.reservedHeight * 3 + 5);
		MainCanvas.graphics.drawLine((x + width) - 5, y + MainCanvas.reservedHeight * 3 + 5, (x + width) - 5,
				y + MainCanvas.reservedHeight * 2 + 3);

		// cursorState 0 draws both buttons plain; a value outside 0 to 2 draws no buttons.
		if (cursorState == 0) {
			ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
			ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
		}
		if (cursorState == 1) {
			// On the focused button, pressed chooses between the pressed bevel and the raised
			// one. The selection frame is shown in both cases.
			if (!pressed) {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, true);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
			} else {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, true, true);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
			}
		}
		// cursorState 2 focuses the right button labels[46]; pressed selects its sunken bevel.
		if (cursorState == 2) {
			if (!pressed) {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, true);
			} else {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, true, true);
			}
		}

		ScreenPainter.refreshScreen();
	}

	/**
	 * Runs a one-line text editor at the given position until the OK key is
	 * pressed and returns the edited text. Left/right move the caret, the
	 * clear keys delete, digit keys enter characters via
	 * {@link #insertChar}.
	 *
	 * @param maxLength    maximum text length
	 * @param runIdleTask  run {@link AppState#idleTask()} on every pass
	 */
	public static final String editText(String text, int x, int y, int width, int maxLength, boolean runIdleTask) throws Exception {
		// lineHeight is fixed for the whole edit; the field is one row tall at (x, y) and width
		// wide.
		int lineHeight = MainCanvas.reservedHeight;
		// Every key test below requires firstPass 0, so the first pass only draws the field; it is
		// cleared after the first waitForKey.
		int firstPass = 1;
		// visible is the slice of text shown in the field, starting at index start.
		String visible = "";
		// caret is the index of the character just left of the caret; -1 means the caret is before
		// the first character. It starts after the last character.
		int caret = text.length() - 1;
		int index = text.length() - 1;
		// take as many trailing characters as fit into the field
		while (index >= 0 && TextUtil.textWidth(MainCanvas.sprites, visible, 0) < width - MainCanvas.reservedHeight * 2) {
			visible = text.substring(index, text.length());
			index--;
		}
		// caretX is the caret's pixel offset in the field; the full width of visible puts it after
		// the last shown character.
		int caretX = TextUtil.textWidth(MainCanvas.sprites, visible, 0);
		// start is the index of the first shown character. Example: a 30-character text of which
		// the last 18 fit gives start 12.
		int start = text.length() - visible.length();
		// scrollStep is how many characters a horizontal scroll moves the window. It is derived
		// from the field width in line heights, e.g. 120 / 12 = 10 characters.
		int scrollStep = width / MainCanvas.reservedHeight;
		// The key that opened the editor is not a key press for it.
		AppState.keyConsumed = true;
		// Each pass runs the idle task if asked, acts on the current keyCode, returns on fire, and
		// otherwise redraws and waits for the next key. keyCode can equal only one of the keys
		// tested, so at most one edit happens per pass.
		while (true) {
			if (runIdleTask) {
				AppState.idleTask();
			}
			// Right: caret stops at length - 1.
			if (MainCanvas.keyCode == AppState.keyRight & caret < text.length() - 1 & firstPass == 0) {
				// At the right edge of the window this press only scrolls: start moves by
				// scrollStep when more text lies past the window, and visible is rebuilt. caret
				// itself moves only when it is not at the edge, by adding the next character's
				// width to caretX.
				if (caretX >= TextUtil.textWidth(MainCanvas.sprites, visible, 0)) {
					if (start < text.length() - visible.length()) {
						start += scrollStep;
					}
					visible = "";
					// The window is rebuilt from start, adding characters until the width limit
					// width - 2 * reservedHeight is reached or the text ends; the same loop
					// follows every change of start or text.
					for (int i = start; i <= text.length() - 1; i++) {
						visible = visible + String.valueOf(text.charAt(i));
						if (TextUtil.textWidth(MainCanvas.sprites, visible, 0) >= width - MainCanvas.reservedHeight * 2) {
							break;
						}
					}
					// caretX is measured again over start through caret, so it matches the shifted
					// window.
					caretX = TextUtil.textWidth(MainCanvas.sprites, text.substring(start, caret + 1), 0);
				} else {
					caretX += TextUtil.textWidth(MainCanvas.sprites, String.valueOf(text.charAt(caret + 1)), 0);
					caret++;
				}
			}
			// Left: at the left edge the window moves back by scrollStep, clamped to 0; otherwise
			// caretX shrinks by the width of the character at caret, clamped at 0, and caret moves
			// down, stopping at -1.
			if (MainCanvas.keyCode == AppState.keyLeft & caret > -1 & firstPass == 0) {
				if (caretX <= 0) {
					if ((start -= scrollStep) < 0) {
						start = 0;
					}
					visible = "";
					for (int i = start; i <= text.length() - 1; i++) {
						visible = visible + String.valueOf(text.charAt(i));
						if (TextUtil.textWidth(MainCanvas.sprites, visible, 0) >= width - MainCanvas.reservedHeight * 2) {
							break;
						}
					}
					caretX = TextUtil.textWidth(MainCanvas.sprites, text.substring(start, caret + 1), 0);
				} else {
					if ((caretX -= TextUtil.textWidth(MainCanvas.sprites, String.valueOf(text.charAt(caret)), 0)) < 0) {
						caretX = 0;
					}
					caret--;
				}
			}
			// Clear and delete both remove the character at index caret, the one left of the
			// caret: text abc with caret 2 becomes ab with caret 1. Nothing happens at caret -1 or
			// on empty text.
			if ((MainCanvas.keyCode == AppState.keyClear | MainCanvas.keyCode == AppState.keyDelete) & text.length() != 0
					& caret >= 0) {
				visible = "";
				// When the caret has scrolled out on the left (caret below start), the press only
				// moves the window back by scrollStep, clamped to 0, and deletes nothing.
				if (caret >= start) {
					String tail = text.substring(caret + 1, text.length());
					String head = text.substring(0, caret);
					text = head + tail;
					for (int i = start; i <= text.length() - 1; i++) {
						visible = visible + String.valueOf(text.charAt(i));
						if (TextUtil.textWidth(MainCanvas.sprites, visible, 0) >= width - MainCanvas.reservedHeight * 2) {
							break;
						}
					}
					// caretX now measures start up to the character before the removed one, which
					// is where the caret ends up.
					caretX = TextUtil.textWidth(MainCanvas.sprites, text.substring(start, caret), 0);
					caret--;
				} else {
					if ((start -= scrollStep) < 0) {
						start = 0;
					}
					for (int i = start; i <= text.length() - 1; i++) {
						visible = visible + String.valueOf(text.charAt(i));
						if (TextUtil.textWidth(MainCanvas.sprites, visible, 0) >= width - MainCanvas.reservedHeight * 2) {
							break;
						}
					}
					caretX = TextUtil.textWidth(MainCanvas.sprites, text.substring(start, caret + 1), 0);
				}
			}
			// Digits insert only while text is shorter than maxLength. caret is advanced first, so
			// head holds everything through the old caret character and the new character lands at
			// index caret: ab with caret 1 becomes ab plus the new character, caret 2.
			if (MainCanvas.keyCode >= Canvas.KEY_NUM0 & MainCanvas.keyCode <= Canvas.KEY_NUM9 & text.length() < maxLength & firstPass == 0) {
				caret++;
				String tail = text.substring(caret, text.length());
				String head = text.substring(0, caret);
				// insertChar blocks for the whole multi-tap cycle and returns head, exactly one
				// new character and tail.
				text = ScreenPainter.insertChar(head, tail, start, caret, x, y, width, lineHeight);
				// If the caret would end up past the field width, the window moves right by one
				// character and caretX is measured again.
				if ((caretX = TextUtil.textWidth(MainCanvas.sprites, text.substring(start, caret + 1), 0)) >= width
						- MainCanvas.reservedHeight * 2) {
					start++;
					caretX = TextUtil.textWidth(MainCanvas.sprites, text.substring(start, caret + 1), 0);
				}
				visible = "";
				for (int i = start; i <= text.length() - 1; i++) {
					visible = visible + String.valueOf(text.charAt(i));
					if (TextUtil.textWidth(MainCanvas.sprites, visible, 0) >= width - MainCanvas.reservedHeight * 2) {
						break;
					}
				}
				// A second one-character shift handles a caret that is still beyond the rebuilt
				// window and still too far right.
				if (caret - start > visible.length() - 1 & caretX >= width - MainCanvas.reservedHeight * 2) {
					start++;
					visible = "";
					for (int i = start; i <= text.length() - 1; i++) {
						visible = visible + String.valueOf(text.charAt(i));
						if (TextUtil.textWidth(MainCanvas.sprites, visible, 0) >= width - MainCanvas.reservedHeight * 2) {
							break;
						}
					}
					caretX = TextUtil.textWidth(MainCanvas.sprites, text.substring(start, caret + 1), 0);
				}
			}
			// Fire returns the text as edited; without any edit it is the text passed in.
			if (MainCanvas.keyCode == AppState.keyFire & firstPass == 0) {
				return text;
			}
			// Redraw: field background, dark corner lines, visible text 2 pixels in, then a
			// one-pixel caret line in palette entry 11 at x + 2 + caretX, one pixel short of the
			// field top and bottom.
			MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
			MainCanvas.graphics.fillRect(x, y, width, lineHeight);
			ScreenPainter.drawCornerLines(x, y, width, lineHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, visible, x + 2, y, 0, x + width - 4);
			MainCanvas.graphics.setColor(AppState.palette[11][0], AppState.palette[11][1], AppState.palette[11][2]);
			MainCanvas.graphics.drawLine(x + 2 + caretX, y + 1, x + 2 + caretX, y + lineHeight - 2);
			ScreenPainter.refreshScreen();
			// waitForKey returns before the next pass reads keyCode; clearing firstPass afterwards
			// arms the key tests.
			AppState.waitForKey();
			firstPass = 0;
		}
	}

	/**
	 * Multi-tap character entry: cycles through the characters of the
	 * pressed digit key for the current {@link AppState#inputMode} until the
	 * key is released long enough or another key is pressed, and returns
	 * {@code head + character + tail}.
	 */
	public static final String insertChar(String head, String tail, int start, int caret, int x, int y, int width, int height)
			throws Exception {
		// firstKey is the digit that started this entry; any other key ends the cycle.
		int firstKey = MainCanvas.keyCode;
		// tapIndex selects the character within the current key's set. After each preview it
		// advances and wraps above 4 to 0; sets shorter than five reset it to -1 on their last
		// entry so it wraps to 0 there.
		int tapIndex = 0;
		// ch keeps its previous value whenever no branch below matches, such as an inputMode
		// outside 0 to 4 on keys 2 to 9.
		int ch = 32;
		// Each pass maps keyCode, inputMode and tapIndex to ch, previews head + ch + tail, then
		// waits for release and a possible repeat of the same key.
		while (true) {
			// Keys 0 and 1: in inputMode 2 one fixed character; in every other mode a five-entry
			// set that wraps through the general rule after these checks.
			if (MainCanvas.keyCode == Canvas.KEY_NUM0) {
				if (AppState.inputMode == 2) {
					ch = 48;
				} else {
					if (tapIndex == 0) {
						ch = 46;
					}
					if (tapIndex == 1) {
						ch = 44;
					}
					if (tapIndex == 2) {
						ch = 63;
					}
					if (tapIndex == 3) {
						ch = 33;
					}
					if (tapIndex == 4) {
						ch = 47;
					}
				}
			}
			if (MainCanvas.keyCode == Canvas.KEY_NUM1) {
				if (AppState.inputMode == 2) {
					ch = 49;
				} else {
					if (tapIndex == 0) {
						ch = 32;
					}
					if (tapIndex == 1) {
						ch = 45;
					}
					if (tapIndex == 2) {
						ch = 40;
					}
					if (tapIndex == 3) {
						ch = 41;
					}
					if (tapIndex == 4) {
						ch = 95;
					}
				}
			}
			// Keys 2 to 9 have one block per inputMode 0 to 4; mode 2 always gives a single
			// character, so repeated taps replace it with the same one.
			if (MainCanvas.keyCode == Canvas.KEY_NUM2) {
				// In modes 0 and 1 key 2 cycles through three characters: tapIndex goes 0, 1, 2,
				// is reset to -1 and then incremented to 0, so the fourth tap gives the first
				// character again.
				if (AppState.inputMode == 0) {
					if (tapIndex == 0) {
						ch = 65;
					}
					if (tapIndex == 1) {
						ch = 66;
					}
					if (tapIndex == 2) {
						ch = 67;
						// Resetting to -1 makes the increment after these checks land on 0, so the
						// next tap starts this key's set again. The same pattern ends each shorter
						// set below.
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 1) {
					if (tapIndex == 0) {
						ch = 97;
					}
					if (tapIndex == 1) {
						ch = 98;
					}
					if (tapIndex == 2) {
						ch = 99;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 2) {
					ch = 50;
				}
				// Modes 3 and 4 use sets of different lengths per key: four entries on keys 2, 3,
				// 4 and 7, three on keys 5 and 6, and five on keys 8 and 9.
				if (AppState.inputMode == 3) {
					if (tapIndex == 0) {
						ch = 1040;
					}
					if (tapIndex == 1) {
						ch = 1041;
					}
					if (tapIndex == 2) {
						ch = 1042;
					}
					if (tapIndex == 3) {
						ch = 1043;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 4) {
					if (tapIndex == 0) {
						ch = 1072;
					}
					if (tapIndex == 1) {
						ch = 1073;
					}
					if (tapIndex == 2) {
						ch = 1074;
					}
					if (tapIndex == 3) {
						ch = 1075;
						tapIndex = -1;
					}
				}
			}
			// Key 3 follows key 2's pattern: three entries in modes 0 and 1, four in modes 3 and
			// 4.
			if (MainCanvas.keyCode == Canvas.KEY_NUM3) {
				if (AppState.inputMode == 0) {
					if (tapIndex == 0) {
						ch = 68;
					}
					if (tapIndex == 1) {
						ch = 69;
					}
					if (tapIndex == 2) {
						ch = 70;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 1) {
					if (tapIndex == 0) {
						ch = 100;
					}
					if (tapIndex == 1) {
						ch = 101;
					}
					if (tapIndex == 2) {
						ch = 102;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 2) {
					ch = 51;
				}
				if (AppState.inputMode == 3) {
					if (tapIndex == 0) {
						ch = 1044;
					}
					if (tapIndex == 1) {
						ch = 1045;
					}
					if (tapIndex == 2) {
						ch = 1046;
					}
					if (tapIndex == 3) {
						ch = 1047;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 4) {
					if (tapIndex == 0) {
						ch = 1076;
					}
					if (tapIndex == 1) {
						ch = 1077;
					}
					if (tapIndex == 2) {
						ch = 1078;
					}
					if (tapIndex == 3) {
						ch = 1079;
						tapIndex = -1;
					}
				}
			}
			if (MainCanvas.keyCode == Canvas.KEY_NUM4) {
				if (AppState.inputMode == 0) {
					if (tapIndex == 0) {
						ch = 71;
					}
					if (tapIndex == 1) {
						ch = 72;
					}
					if (tapIndex == 2) {
						ch = 73;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 1) {
					if (tapIndex == 0) {
						ch = 103;
					}
					if (tapIndex == 1) {
						ch = 104;
					}
					if (tapIndex == 2) {
						ch = 105;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 2) {
					ch = 52;
				}
				if (AppState.inputMode == 3) {
					if (tapIndex == 0) {
						ch = 1048;
					}
					if (tapIndex == 1) {
						ch = 1049;
					}
					if (tapIndex == 2) {
						ch = 1050;
					}
					if (tapIndex == 3) {
						ch = 1051;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 4) {
					if (tapIndex == 0) {
						ch = 1080;
					}
					if (tapIndex == 1) {
						ch = 1081;
					}
					if (tapIndex == 2) {
						ch = 1082;
					}
					if (tapIndex == 3) {
						ch = 1083;
						tapIndex = -1;
					}
				}
			}
			// Key 5 has three entries in every letter mode, so each resets on tapIndex 2.
			if (MainCanvas.keyCode == Canvas.KEY_NUM5) {
				if (AppState.inputMode == 0) {
					if (tapIndex == 0) {
						ch = 74;
					}
					if (tapIndex == 1) {
						ch = 75;
					}
					if (tapIndex == 2) {
						ch = 76;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 1) {
					if (tapIndex == 0) {
						ch = 106;
					}
					if (tapIndex == 1) {
						ch = 107;
					}
					if (tapIndex == 2) {
						ch = 108;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 2) {
					ch = 53;
				}
				if (AppState.inputMode == 3) {
					if (tapIndex == 0) {
						ch = 1052;
					}
					if (tapIndex == 1) {
						ch = 1053;
					}
					if (tapIndex == 2) {
						ch = 1054;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 4) {
					if (tapIndex == 0) {
						ch = 1084;
					}
					if (tapIndex == 1) {
						ch = 1085;
					}
					if (tapIndex == 2) {
						ch = 1086;
						tapIndex = -1;
					}
				}
			}
			if (MainCanvas.keyCode == Canvas.KEY_NUM6) {
				if (AppState.inputMode == 0) {
					if (tapIndex == 0) {
						ch = 77;
					}
					if (tapIndex == 1) {
						ch = 78;
					}
					if (tapIndex == 2) {
						ch = 79;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 1) {
					if (tapIndex == 0) {
						ch = 109;
					}
					if (tapIndex == 1) {
						ch = 110;
					}
					if (tapIndex == 2) {
						ch = 111;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 2) {
					ch = 54;
				}
				if (AppState.inputMode == 3) {
					if (tapIndex == 0) {
						ch = 1055;
					}
					if (tapIndex == 1) {
						ch = 1056;
					}
					if (tapIndex == 2) {
						ch = 1057;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 4) {
					if (tapIndex == 0) {
						ch = 1087;
					}
					if (tapIndex == 1) {
						ch = 1088;
					}
					if (tapIndex == 2) {
						ch = 1089;
						tapIndex = -1;
					}
				}
			}
			// Key 7 holds four entries in modes 0 and 1, so its reset comes on tapIndex 3 there.
			if (MainCanvas.keyCode == Canvas.KEY_NUM7) {
				if (AppState.inputMode == 0) {
					if (tapIndex == 0) {
						ch = 80;
					}
					if (tapIndex == 1) {
						ch = 81;
					}
					if (tapIndex == 2) {
						ch = 82;
					}
					if (tapIndex == 3) {
						ch = 83;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 1) {
					if (tapIndex == 0) {
						ch = 112;
					}
					if (tapIndex == 1) {
						ch = 113;
					}
					if (tapIndex == 2) {
						ch = 114;
					}
					if (tapIndex == 3) {
						ch = 115;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 2) {
					ch = 55;
				}
				if (AppState.inputMode == 3) {
					if (tapIndex == 0) {
						ch = 1058;
					}
					if (tapIndex == 1) {
						ch = 1059;
					}
					if (tapIndex == 2) {
						ch = 1060;
					}
					if (tapIndex == 3) {
						ch = 1061;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 4) {
					if (tapIndex == 0) {
						ch = 1090;
					}
					if (tapIndex == 1) {
						ch = 1091;
					}
					if (tapIndex == 2) {
						ch = 1092;
					}
					if (tapIndex == 3) {
						ch = 1093;
						tapIndex = -1;
					}
				}
			}
			if (MainCanvas.keyCode == Canvas.KEY_NUM8) {
				if (AppState.inputMode == 0) {
					if (tapIndex == 0) {
						ch = 84;
					}
					if (tapIndex == 1) {
						ch = 85;
					}
					if (tapIndex == 2) {
						ch = 86;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 1) {
					if (tapIndex == 0) {
						ch = 116;
					}
					if (tapIndex == 1) {
						ch = 117;
					}
					if (tapIndex == 2) {
						ch = 118;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 2) {
					ch = 56;
				}
				if (AppState.inputMode == 3) {
					if (tapIndex == 0) {
						ch = 1062;
					}
					if (tapIndex == 1) {
						ch = 1063;
					}
					if (tapIndex == 2) {
						ch = 1064;
					}
					if (tapIndex == 3) {
						// This set has five entries and no -1 reset. Wrapping comes from the
						// general "above 4" rule after these checks.
						ch = 1065;
					}
					if (tapIndex == 4) {
						ch = 1068;
					}
				}
				if (AppState.inputMode == 4) {
					if (tapIndex == 0) {
						ch = 1094;
					}
					if (tapIndex == 1) {
						ch = 1095;
					}
					if (tapIndex == 2) {
						ch = 1096;
					}
					if (tapIndex == 3) {
						ch = 1097;
					}
					if (tapIndex == 4) {
						ch = 1100;
					}
				}
			}
			// Key 9 matches key 7 in modes 0 and 1; in modes 3 and 4 it holds five entries and
			// wraps through the general rule.
			if (MainCanvas.keyCode == Canvas.KEY_NUM9) {
				if (AppState.inputMode == 0) {
					if (tapIndex == 0) {
						ch = 87;
					}
					if (tapIndex == 1) {
						ch = 88;
					}
					if (tapIndex == 2) {
						ch = 89;
					}
					if (tapIndex == 3) {
						ch = 90;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 1) {
					if (tapIndex == 0) {
						ch = 119;
					}
					if (tapIndex == 1) {
						ch = 120;
					}
					if (tapIndex == 2) {
						ch = 121;
					}
					if (tapIndex == 3) {
						ch = 122;
						tapIndex = -1;
					}
				}
				if (AppState.inputMode == 2) {
					ch = 57;
				}
				if (AppState.inputMode == 3) {
					if (tapIndex == 0) {
						ch = 1067;
					}
					if (tapIndex == 1) {
						ch = 1066;
					}
					if (tapIndex == 2) {
						ch = 1069;
					}
					if (tapIndex == 3) {
						ch = 1070;
					}
					if (tapIndex == 4) {
						ch = 1071;
					}
				}
				if (AppState.inputMode == 4) {
					if (tapIndex == 0) {
						ch = 1099;
					}
					if (tapIndex == 1) {
						ch = 1098;
					}
					if (tapIndex == 2) {
						ch = 1101;
					}
					if (tapIndex == 3) {
						ch = 1102;
					}
					if (tapIndex == 4) {
						ch = 1103;
					}
				}
			}
			// The candidate is rebuilt from the original head and tail on every tap, so a repeat
			// replaces the previewed character instead of adding one.
			String candidate = head + (char) ch + tail;
			// Pre-increment: tapIndex 4 becomes 5 and wraps to 0, and a reset -1 becomes 0.
			if (++tapIndex > 4) {
				tapIndex = 0;
			}
			String visible = "";
			// Only the characters from start onward that fit within width minus one line height
			// are shown; editText's own window is one line height narrower.
			for (int i = start; i <= candidate.length() - 1; i++) {
				visible = visible + String.valueOf(candidate.charAt(i));
				if (TextUtil.textWidth(MainCanvas.sprites, visible, 0) >= width - MainCanvas.reservedHeight) {
					break;
				}
			}
			// The preview uses the same field drawing as editText but without the caret line.
			MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
			MainCanvas.graphics.fillRect(x, y, width, height);
			ScreenPainter.drawCornerLines(x, y, width, height);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, visible, x + 2, y, 0, x + width - 4);
			ScreenPainter.refreshScreen();
			// Busy-waits in steps of a fifth of frameDelay until the key is released. Only then is
			// the next press counted as another tap of the same key.
			while (MainCanvas.keyCode != 0) {
				// The sleep length comes from frameDelay, so a zero frameDelay turns this into a
				// tight spin.
				Thread.sleep(AppState.frameDelay / 5);
			}
			// After release, the next press must come within six waits of twice frameDelay each;
			// with frameDelay 100 that window is 1.2 seconds.
			if (MainCanvas.keyCode == 0) {
				// wait for the same key again to advance to the next character
				for (int i = 0; i <= 5; i++) {
					Thread.sleep(AppState.frameDelay * 2);
					if (MainCanvas.keyCode != 0) {
						break;
					}
				}
				// No press in that window, or a different key, ends the cycle with the current
				// candidate; a repeat of firstKey loops back for the next character of the set.
				if (MainCanvas.keyCode == 0 || MainCanvas.keyCode != firstKey) {
					return candidate;
				}
			}
		}
	}

	/**
	 * Draws a one-item menu; the item uses the alternate font when
	 * {@link AppState#sendEnabled} is off.
	 */
	public static final void drawSendMenu(int x, int y, int width, int height, int selectedIndex) {
		// drawPanel leaves the selection colour set, and the highlight fill below draws in
		// whatever colour is current at that point.
		ScreenPainter.drawPanel(x, y, width, height);
		// When sending is disabled, the item is drawn in the alternate font. On the highlighted row
		// the fonts are swapped as in the other menus.
		if (AppState.sendEnabled) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[116],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
					x + width - MainCanvas.reservedHeight);
		} else {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[116],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
					x + width - MainCanvas.reservedHeight);
		}
		// selectedIndex 0 highlights the only row; any other value leaves it plain.
		if (selectedIndex == 0) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2, width - 2, MainCanvas.reservedHeight);
			if (AppState.sendEnabled) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[116],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
						x + width - MainCanvas.reservedHeight);
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[116],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
						x + width - MainCanvas.reservedHeight);
			}
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2, 20);
		}
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws the device list dialog: a scrollable list of
	 * {@link AppState#deviceNames}, the URL of the selected entry and the two
	 * soft buttons.
	 *
	 * @param focus  0 the list, 2 the left button, 3 the right button
	 * @param lastRow index of the last visible row
	 * @param row    selected row within the view
	 * @param scroll index of the first visible entry
	 */
	public static final void drawDeviceList(int x, int y, int width, int height, boolean active, int focus,
			boolean pressed, int lastRow, int row, int scroll) {
		// Layout: caption row, a two-row list box from (reservedHeight + 2) * 2, a URL caption
		// four rows down, and a one-row URL box under it.
		ScreenPainter.drawPanel(x, y, width, height);
		ScreenPainter.drawHeaderBar(active, x + 2, y, (x + width) - 1, null,
				AppState.labels[116] + " " + AppState.labels[117], x + (width - MainCanvas.reservedHeight));
		// listY equals the rowY used further down; both mark the top of the list box.
		int listY = y + (MainCanvas.reservedHeight + 2) * 2;
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[118], x + 6, y + MainCanvas.reservedHeight + 2,
				0, x + width - MainCanvas.reservedHeight / 2);
		ScreenPainter.drawSunkenBox(x + 6, listY, width - 11, (MainCanvas.reservedHeight + 2) * 2 + 1, true);
		int labelY = y + (MainCanvas.reservedHeight + 2) * 4 + 4;
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, "URL:", x + 6, labelY, 0,
				x + width - MainCanvas.reservedHeight / 2);
		// The URL box sits one row plus 2 below its caption.
		int urlY = labelY + MainCanvas.reservedHeight + 2;
		ScreenPainter.drawSunkenBox(x + 6, urlY, width - 11, MainCanvas.reservedHeight, true);
		// Without deviceNames both boxes stay empty and only the buttons react to focus.
		if (AppState.deviceNames != null) {
			MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
			MainCanvas.graphics.fillRect(x + 6, urlY, width - 11, MainCanvas.reservedHeight);
			// deviceUrls is read at the same index as deviceNames, so the two arrays must stay
			// parallel. row + scroll must be a valid index whenever deviceNames is set.
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.deviceUrls[row + scroll], x + 8, urlY, 0,
					x + width - MainCanvas.reservedHeight);
			// The list box is refilled before its rows are drawn, covering the sunken frame's
			// interior only.
			int rowY = y + (MainCanvas.reservedHeight + 2) * 2;
			MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
			MainCanvas.graphics.fillRect(x + 6, rowY, width - 11, (MainCanvas.reservedHeight + 2) * 2 + 1);
			rowY++;
			// Rows scroll through scroll + lastRow are drawn, stopping at the array end, each
			// reservedHeight + 2 apart from one pixel inside the box.
			for (int i = scroll; i <= scroll + lastRow && i <= AppState.deviceNames.length - 1; i++) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.deviceNames[i], x + 9, rowY, 0,
						x + width - MainCanvas.reservedHeight);
				rowY = rowY + MainCanvas.reservedHeight + 2;
			}
			int scrollBarWidth = 0;
			// A bar appears only when there are more names than visible rows. The thumb is the box
			// height shortened by one pixel per name and lengthened by lastRow, and it moves one
			// pixel per scrolled entry. Example: reservedHeight 12, 10 names and lastRow 1 give 28
			// - 10 + 1 = 19 pixels; 29 or more names leave no thumb and no bar.
			if (AppState.deviceNames.length > lastRow + 1) {
				int thumbHeight = (MainCanvas.reservedHeight + 2) * 2 - AppState.deviceNames.length + lastRow;
				int trackY = y + (MainCanvas.reservedHeight + 2) * 2;
				if (thumbHeight > 0) {
					// Bar width is two thirds of a row minus 1, 7 pixels for reservedHeight 12;
					// the cursor frame subtracts it so the frame stops short of the bar.
					scrollBarWidth = MainCanvas.reservedHeight / 3 * 2 - 1;
					MainCanvas.graphics.setColor(AppState.palette[5][0], AppState.palette[5][1], AppState.palette[5][2]);
					MainCanvas.graphics.fillRect(x + width - 5 - scrollBarWidth, trackY, scrollBarWidth,
							(MainCanvas.reservedHeight + 2) * 2 + 1);
					// The thumb is a raised panel one pixel narrower than the track.
					ScreenPainter.drawPanel(x + width - 5 - scrollBarWidth, trackY + scroll + 1, scrollBarWidth - 1,
							thumbHeight);
				}
			}
			// The dotted cursor is drawn only while the list has focus; the stroke is set back to
			// SOLID so later lines on the shared Graphics are solid.
			if (focus == 0) {
				int cursorY = y + (MainCanvas.reservedHeight + 2) * 2 + (MainCanvas.reservedHeight + 2) * row + 1;
				MainCanvas.graphics.setColor(AppState.palette[1][0], AppState.palette[1][1], AppState.palette[1][2]);
				MainCanvas.graphics.setStrokeStyle(Graphics.DOTTED);
				MainCanvas.graphics.drawRect(x + 7, cursorY, width - scrollBarWidth - 14, MainCanvas.reservedHeight);
				MainCanvas.graphics.setStrokeStyle(Graphics.SOLID);
			}
		}
		// focus 2 and 3 select the left button labels[119] and the right button labels[46], which
		// show the focus frame only when active is true; focus 0, 1 or any other value leaves both
		// plain.
		if (focus == 2) {
			ScreenPainter.drawLeftOption(AppState.labels[119], x, y, width, height, pressed, active);
			ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
		} else if (focus == 3) {
			ScreenPainter.drawLeftOption(AppState.labels[119], x, y, width, height, false, false);
			ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, active);
		} else {
			ScreenPainter.drawLeftOption(AppState.labels[119], x, y, width, height, false, false);
			ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
		}
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a panel with two stacked images and a marker image placed at the
	 * given offset over them.
	 */
	public static final void drawSearchPanel(int x, int y, int width, int height, boolean active, Image upperImage,
			Image lowerImage, Image marker, int markerX, int markerY, boolean pressed) {
		// The images sit in a sunken box below the title: upperImage at (imageX, imageY),
		// lowerImage 16 pixels lower, and the marker at markerX + 12 and markerY + 10 from the
		// image origin.
		ScreenPainter.drawPanel(x, y, width, height);
		ScreenPainter.drawHeaderBar(active, x + 2, y, (x + width) - 1, null, AppState.labels[119],
				x + (width - MainCanvas.reservedHeight));
		ScreenPainter.drawSunkenBox(x + 6, y + MainCanvas.reservedHeight + MainCanvas.reservedHeight / 2, width - 11,
				32 + MainCanvas.reservedHeight * 2, true);
		int imageX = x + 6 + (width - 43) / 2;
		// imageY is one row below the box top, since reservedHeight * 2 / 2 is reservedHeight.
		int imageY = y + MainCanvas.reservedHeight + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight * 2 / 2;
		MainCanvas.graphics.drawImage(upperImage, imageX, imageY, 20);
		MainCanvas.graphics.drawImage(lowerImage, imageX, imageY + 16, 20);
		MainCanvas.graphics.drawImage(marker, markerX + imageX + 12, markerY + imageY + 10, 20);
		// The single button labels[46] shows the focus frame only while active is true.
		ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, active);
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a progress dialog with a message line, one progress bar and an
	 * optional second bar below it.
	 */
	public static final void drawProgressDialog(int x, int y, int width, int height, boolean active, String title,
			String message, int total, int done, boolean showSecondBar, int secondTotal, int secondDone, boolean pressed) {
		// The second bar's values are ignored when showSecondBar is false.
		ScreenPainter.drawPanel(x, y, width, height);
		ScreenPainter.drawHeaderBar(active, x + 2, y, (x + width) - 1, null, title, x + (width - MainCanvas.reservedHeight));
		int rowY = y + MainCanvas.reservedHeight + 2;
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, message, x + 4, rowY, 0,
				x + width - MainCanvas.reservedHeight);
		// The first bar sits on the row after the message.
		rowY = rowY + MainCanvas.reservedHeight + 2;
		ScreenPainter.drawProgressValue(x, y, width, height, rowY, total, done);
		// The second bar goes one row below the first.
		if (showSecondBar) {
			ScreenPainter.drawProgressValue(x, y, width, height, rowY + MainCanvas.reservedHeight + 2, secondTotal,
					secondDone);
		}
		ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, active);
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws the five-row settings menu with two check boxes in front of the
	 * first two rows and submenu arrows on the last three.
	 */
	public static final void drawSettingsMenu(int x, int y, int width, int height, int selectedRow, boolean focused) {
		// Row tops are half a row plus reservedHeight + 2 per row; rows 1 and 2 carry check boxes
		// at x + 4 and rows 3 to 5 a submenu arrow at the right edge.
		ScreenPainter.drawPanel(x, y, width, height);

		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[8],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
				x + width - (MainCanvas.reservedHeight + 4));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[100],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 2, 0, x + width - MainCanvas.reservedHeight);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[9],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 2 + 4), 0,
				x + width - (MainCanvas.reservedHeight + 4));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[12],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 3 + 6), 0,
				x + width - (MainCanvas.reservedHeight + 4));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[15],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 4 + 8), 0,
				x + width - (MainCanvas.reservedHeight + 4));

		// Plain arrows images[7] on rows 3 to 5; a highlighted row redraws its arrow as images[8].
		MainCanvas.graphics.drawImage(AppState.images[7],
				x + (width - MainCanvas.reservedHeight), y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 2 + 4), 20);

		MainCanvas.graphics.drawImage(AppState.images[7],
				x + (width - MainCanvas.reservedHeight), y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 3 + 6), 20);

		MainCanvas.graphics.drawImage(AppState.images[7],
				x + (width - MainCanvas.reservedHeight), y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 4 + 8), 20);

		// The highlight fill draws in the current colour, which drawPanel set to the selection
		// colour; the fill and font swap show the row even without focus, while the marker needs
		// focused.
		if (selectedRow == 1) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2, width - 2, MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[8],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
					x + width - (MainCanvas.reservedHeight + 4));
			if (focused) {
				MainCanvas.graphics.drawImage(AppState.images[5],
						(x + width - AppState.images[5].getWidth()) - MainCanvas.reservedHeight - MainCanvas.reservedHeight / 2,
						y + MainCanvas.reservedHeight / 2, 20);
			}
		}

		if (selectedRow == 2) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), width - 2,
					MainCanvas.reservedHeight);

			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[100],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0,
					x + width - MainCanvas.reservedHeight);
			if (focused) {
				MainCanvas.graphics.drawImage(AppState.images[5],
						(x + width - AppState.images[5].getWidth()) - MainCanvas.reservedHeight - MainCanvas.reservedHeight / 2,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 20);
			}
		}

		if (selectedRow == 3) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, width - 2, MainCanvas.reservedHeight);

			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[9],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 2 + 4), 0, x + width - (MainCanvas.reservedHeight + 4));

			MainCanvas.graphics.drawImage(AppState.images[8],
					x + (width - MainCanvas.reservedHeight), y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 2 + 4), 20);
			if (focused) {
				MainCanvas.graphics.drawImage(AppState.images[5],
						x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight - MainCanvas.reservedHeight / 2,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 2 + 4), 20);
			}
		}

		if (selectedRow == 4) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, width - 2,
					MainCanvas.reservedHeight);

			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[12],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 3 + 6), 0, x + width - (MainCanvas.reservedHeight + 4));

			MainCanvas.graphics.drawImage(AppState.images[8],
					x + (width - MainCanvas.reservedHeight), y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 3 + 6), 20);
			if (focused) {
				MainCanvas.graphics.drawImage(AppState.images[5],
						x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight - MainCanvas.reservedHeight / 2,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 3 + 6), 20);
			}
		}

		if (selectedRow == 5) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, width - 2,
					MainCanvas.reservedHeight);

			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[15],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 4 + 8), 0, x + width - (MainCanvas.reservedHeight + 4));

			MainCanvas.graphics.drawImage(AppState.images[8],
					x + (width - MainCanvas.reservedHeight), y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 4 + 8), 20);
			if (focused) {
				MainCanvas.graphics.drawImage(AppState.images[5],
						x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight - MainCanvas.reservedHeight / 2,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 4 + 8), 20);
			}
		}

		// Both boxes use style 0, so a checked state shows images[9]; they mirror cyclicCursor and
		// statusBar directly.
		ScreenPainter.drawRadioDot(0, x + 4, y + MainCanvas.reservedHeight / 2, AppState.cyclicCursor);
		ScreenPainter.drawRadioDot(0, x + 4, y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 2, AppState.statusBar);

		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a two-row choice menu; the radio mark follows
	 * {@link AppState#language}.
	 */
	public static final void drawLanguageMenu(int x, int y, int width, int height, int selectedRow) {
		// Two rows, labels[10] and labels[11].
		ScreenPainter.drawPanel(x, y, width, height);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[10],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
				x + width - MainCanvas.reservedHeight);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[11],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0, x + width - MainCanvas.reservedHeight);
		// selectedRow 1 highlights the first row and any other value the second, so one row is
		// always highlighted.
		if (selectedRow == 1) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2, width - 2, MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[10],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
					x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2, 20);
		} else {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), width - 2,
					MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[11],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0, x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 2, 20);
		}
		// language 1 checks the first row; every other value checks the second.
		if (AppState.language == 1) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, true);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), false);
		} else {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), true);
		}
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws the five-row size menu from {@link MainCanvas#sizeOptions}. Rows
	 * that need a larger screen area are drawn with the alternate font; the
	 * radio mark follows {@link AppState#sizeOption}.
	 */
	public static final void drawSizeMenu(int x, int y, int width, int height, int selectedRow) {
		// Row 1 is always enabled.
		ScreenPainter.drawPanel(x, y, width, height);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.sizeOptions[0],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
				x + width - MainCanvas.reservedHeight);
		// Rows 2 and 3 are enabled only when the screen area exceeds 19200 pixels and rows 4 and 5
		// only above 23232; disabled rows use the tiles font and swap fonts when highlighted.
		// Example: 128 by 160 gives 20480, enabling rows 1 to 3 only.
		if (MainCanvas.width * MainCanvas.height > 19200) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.sizeOptions[1],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0, x + width - MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.sizeOptions[2],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 0, x + width - MainCanvas.reservedHeight);
		} else {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.sizeOptions[1],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0, x + width - MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.sizeOptions[2],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 0, x + width - MainCanvas.reservedHeight);
		}
		if (MainCanvas.width * MainCanvas.height > 23232) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.sizeOptions[3],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 0, x + width - MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.sizeOptions[4],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, 0, x + width - MainCanvas.reservedHeight);
		} else {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.sizeOptions[3],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 0, x + width - MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.sizeOptions[4],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, 0, x + width - MainCanvas.reservedHeight);
		}
		if (selectedRow == 1) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2, width - 2, MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.sizeOptions[0],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
					x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2, 20);
		}
		if (selectedRow == 2) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), width - 2,
					MainCanvas.reservedHeight);
			// The highlighted row keeps the enabled test, so a disabled row shows in the sprites
			// font over the fill.
			if (MainCanvas.width * MainCanvas.height > 19200) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.sizeOptions[1],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0, x + width - MainCanvas.reservedHeight);
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.sizeOptions[1],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0, x + width - MainCanvas.reservedHeight);
			}
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 2, 20);
		}
		if (selectedRow == 3) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, width - 2,
					MainCanvas.reservedHeight);
			if (MainCanvas.width * MainCanvas.height > 19200) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.sizeOptions[2],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 0, x + width - MainCanvas.reservedHeight);
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.sizeOptions[2],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 0, x + width - MainCanvas.reservedHeight);
			}
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 20);
		}
		if (selectedRow == 4) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, width - 2,
					MainCanvas.reservedHeight);
			if (MainCanvas.width * MainCanvas.height > 23232) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.sizeOptions[3],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 0, x + width - MainCanvas.reservedHeight);
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.sizeOptions[3],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 0, x + width - MainCanvas.reservedHeight);
			}
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 20);
		}
		if (selectedRow == 5) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, width - 2,
					MainCanvas.reservedHeight);
			if (MainCanvas.width * MainCanvas.height > 23232) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.sizeOptions[4],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, 0, x + width - MainCanvas.reservedHeight);
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.sizeOptions[4],
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
						y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, 0, x + width - MainCanvas.reservedHeight);
			}
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, 20);
		}
		// sizeOption 1 to 5 checks the matching row; any other value draws no boxes.
		if (AppState.sizeOption == 1) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, true);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, false);
		}
		if (AppState.sizeOption == 2) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), true);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, false);
		}
		if (AppState.sizeOption == 3) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, true);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, false);
		}
		if (AppState.sizeOption == 4) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, true);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, false);
		}
		if (AppState.sizeOption == 5) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, true);
		}
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws the choice menu from {@link MainCanvas#optionNames} plus the
	 * optional {@link AppState#extraOption} row; the radio mark follows
	 * {@link AppState#colorScheme}.
	 */
	public static final void drawSchemeMenu(int x, int y, int width, int height, int selectedRow) {
		// Rows 1 to 4 come from MainCanvas.optionNames, so that array needs at least four entries.
		ScreenPainter.drawPanel(x, y, width, height);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.optionNames[0],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
				x + width - MainCanvas.reservedHeight);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.optionNames[1],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0, x + width - MainCanvas.reservedHeight);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.optionNames[2],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 0, x + width - MainCanvas.reservedHeight);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, MainCanvas.optionNames[3],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 0, x + width - MainCanvas.reservedHeight);
		// The fifth row and its dot exist only when extraOption is non-empty. A colorScheme of
		// 5 marks nothing otherwise.
		if (AppState.extraOption.length() != 0) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.extraOption,
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, 0, x + width - MainCanvas.reservedHeight);
		}
		// Each highlight fills its row, redraws the text in the tiles font and adds the marker.
		if (selectedRow == 1) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2, width - 2, MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.optionNames[0],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
					x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2, 20);
		}
		if (selectedRow == 2) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), width - 2,
					MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.optionNames[1],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), 0, x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 2, 20);
		}
		if (selectedRow == 3) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, width - 2,
					MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.optionNames[2],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 0, x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, 20);
		}
		if (selectedRow == 4) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, width - 2,
					MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, MainCanvas.optionNames[3],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 0, x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, 20);
		}
		if (selectedRow == 5) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, width - 2,
					MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.extraOption,
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, 0, x + width - MainCanvas.reservedHeight);
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, 20);
		}
		// For colorScheme 1 to 4 the fifth box is added, empty, only when extraOption is
		// non-empty; a value outside 1 to 5 draws no boxes.
		if (AppState.colorScheme == 1) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, true);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, false);
			if (AppState.extraOption.length() != 0) {
				ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, false);
			}
		}
		if (AppState.colorScheme == 2) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), true);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, false);
			if (AppState.extraOption.length() != 0) {
				ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, false);
			}
		}
		if (AppState.colorScheme == 3) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, true);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, false);
			if (AppState.extraOption.length() != 0) {
				ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, false);
			}
		}
		if (AppState.colorScheme == 4) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, true);
			if (AppState.extraOption.length() != 0) {
				ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, false);
			}
		}
		// The && keeps colorScheme 5 from drawing a fifth box when the extra row does not exist.
		if (AppState.extraOption.length() != 0 && AppState.colorScheme == 5) {
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, false);
			ScreenPainter.drawRadioDot(1, x + 4, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 4, true);
		}
		ScreenPainter.refreshScreen();
	}

	/** Draws the four-row information menu. */
	public static final void drawInfoMenu(int x, int y, int width, int height, int selectedRow) {
		// Four plain rows with no boxes or arrows; selectedRow 1 to 4 highlights one and any other
		// value none.
		ScreenPainter.drawPanel(x, y, width, height);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[65],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
				x + width - (MainCanvas.reservedHeight + 4));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[66],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 2, 0, x + width - (MainCanvas.reservedHeight + 4));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[67],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 2 + 4), 0, x + width - (MainCanvas.reservedHeight + 4));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[104],
				x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
				y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 3 + 6), 0, x + width - (MainCanvas.reservedHeight + 4));
		// The highlight fill draws in the colour drawPanel left set.
		if (selectedRow == 1) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2, width - 2, MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[65],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2, 0,
					x + width - (MainCanvas.reservedHeight + 4));
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2, 20);
		}
		if (selectedRow == 2) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2), width - 2,
					MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[66],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 2, 0, x + width - (MainCanvas.reservedHeight + 4));
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 2, 20);
		}
		if (selectedRow == 3) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 2, width - 2,
					MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[67],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 2 + 4), 0, x + width - (MainCanvas.reservedHeight + 4));
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 2 + 4), 20);
		}
		if (selectedRow == 4) {
			MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight + 2) * 3, width - 2,
					MainCanvas.reservedHeight);
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[104],
					x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 3 + 6), 0, x + width - (MainCanvas.reservedHeight + 4));
			MainCanvas.graphics.drawImage(AppState.images[5],
					x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
					y + MainCanvas.reservedHeight / 2 + (MainCanvas.reservedHeight * 3 + 6), 20);
		}
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws the device information panel: platform, profiles, configuration,
	 * file API name and memory size.
	 */
	public static final void drawPlatformInfo(int x, int y, int width, int height, boolean pressed) {
		// Same row-step rule as drawFileDetails: 1.5 rows only when height is exactly six such
		// steps.
		int rowY = y + MainCanvas.reservedHeight + MainCanvas.reservedHeight / 4;
		int rowStep;
		if (height == (MainCanvas.reservedHeight + MainCanvas.reservedHeight / 2) * 6) {
			rowStep = MainCanvas.reservedHeight + MainCanvas.reservedHeight / 2;
		} else {
			rowStep = MainCanvas.reservedHeight;
		}
		ScreenPainter.drawPanel(x, y, width, height);
		String platform;
		// System.getProperty returns null for an undefined property; labels[72] stands in for
		// every missing value.
		if ((platform = System.getProperty("microedition.platform")) == null) {
			platform = AppState.labels[72];
		}
		// Title is labels[65] followed by the platform string.
		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.labels[65] + ": " + platform,
				x + (width - MainCanvas.reservedHeight));
		String profiles;
		if ((profiles = System.getProperty("microedition.profiles")) == null) {
			profiles = AppState.labels[72];
		}
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[68] + " " + profiles, x + 4, rowY, 0,
				x + (width - 6));
		rowY += rowStep;
		String configuration;
		if ((configuration = System.getProperty("microedition.configuration")) == null) {
			configuration = AppState.labels[72];
		}
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[69] + " " + configuration, x + 4, rowY,
				0, x + (width - 6));
		rowY += rowStep;
		String api;
		// storageType 1 reports the ExternalFiles API, and any other value the FileSystem one.
		if (AppState.storageType == 1) {
			api = ExternalFiles.apiName();
		} else {
			api = FileSystem.apiName();
		}
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[70] + " " + api, x + 4, rowY, 0,
				x + (width - 6));
		// The memory row is drawn one step below the API row without advancing rowY; the value is
		// freeMemory() divided by 1024 with labels[42] after it.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
				AppState.labels[71] + " " + AppState.freeMemory() / 1024 + " " + AppState.labels[42], x + 4,
				rowY + rowStep, 0, x + (width - 6));
		// One right button labels[6], always focused.
		ScreenPainter.drawRightOption(AppState.labels[6], x, y, width, height, pressed, true);
		ScreenPainter.refreshScreen();
	}

	/** Draws the about panel: logo, application title, author and e-mail. */
	public static final void drawAboutPanel(Image image, int x, int y, int width, int height, boolean pressed) {
		// The texts sit right of the image, half a row past its width, on three rows from 6 pixels
		// below the title bar.
		ScreenPainter.drawPanel(x, y, width, height);
		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.labels[66],
				x + (width - MainCanvas.reservedHeight));
		MainCanvas.graphics.drawImage(image, x + 6, y + MainCanvas.reservedHeight + 6, 20);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.title,
				x + 6 + image.getWidth() + MainCanvas.reservedHeight / 2, y + MainCanvas.reservedHeight + 6, 0,
				x + (width - 6));
		String author;
		// In language 1 the line is built from UTF-8 bytes; if that encoding is unsupported the
		// String constructor throws and the line falls back to the byte array used for other
		// languages, decoded with the platform default encoding.
		if (AppState.language == 1) {
			try {
				author = new String(new byte[]{-48, -112, -48, -78, -47, -126, -48, -66, -47, -128, 58, 32, -48, -104,
						-48, -78, -48, -80, -48, -67, 32, -48, -94, -48, -75, -47, -127, -47, -126, -48, -66, -48, -78},
						"UTF-8");
			} catch (Exception ex) {
				author = new String(new byte[]{65, 117, 116, 104, 111, 114, 58, 32, 73, 118, 97, 110, 32, 84, 101, 115,
						116, 111, 118});
			}
		} else {
			author = new String(new byte[]{65, 117, 116, 104, 111, 114, 58, 32, 73, 118, 97, 110, 32, 84, 101, 115, 116,
					111, 118});
		}
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, author,
				x + 6 + image.getWidth() + MainCanvas.reservedHeight / 2,
				y + MainCanvas.reservedHeight + 6 + MainCanvas.reservedHeight, 0, x + (width - 6));
		// The third line is built from bytes decoded with the platform default encoding.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites,
				new String(new byte[]{101, 45, 109, 97, 105, 108, 58, 32, 105, 118, 97, 110, 46, 116, 101, 115, 116, 111,
						118, 64, 109, 97, 105, 108, 46, 101, 120, 97, 109, 112, 108, 101}),
				x + 6 + image.getWidth() + MainCanvas.reservedHeight / 2,
				y + MainCanvas.reservedHeight + 6 + MainCanvas.reservedHeight * 2, 0, x + (width - 6));
		ScreenPainter.drawRightOption(AppState.labels[6], x, y, width, height, pressed, true);
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a text viewer panel with a scroll bar and returns the value
	 * reported by {@link TextUtil#drawTextBlock}.
	 *
	 * @param scroll scroll position of the text
	 */
	public static final int drawTextViewer(String title, int x, int y, int width, int height, boolean pressed, String text,
			int scroll) {
		// The text area is 7 pixels in from the panel's left edge and width - 13 wide, starts 7
		// pixels below the title bar, and is about three and a third rows shorter than the panel
		// to leave room for the button.
		int areaWidth = width - 13;
		int areaHeight = height - MainCanvas.reservedHeight * 3 - MainCanvas.reservedHeight / 3;
		int areaX = x + 7;
		int areaY = y + MainCanvas.reservedHeight + 7;
		ScreenPainter.drawPanel(x, y, width, height);
		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, title, x + (width - MainCanvas.reservedHeight));
		// Frame first, then the fill, so the sunken frame stays one pixel outside the filled area.
		ScreenPainter.drawSunkenBox(areaX, areaY, areaWidth, areaHeight, true);
		MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
		MainCanvas.graphics.fillRect(areaX, areaY, areaWidth, areaHeight);
		// The scroll bar is painted into the area before the text block; drawTextBlock's return
		// value is passed back unchanged.
		ScreenPainter.drawTextScrollBar(text, areaX, areaY, areaWidth, areaHeight, scroll);
		int result = TextUtil.drawTextBlock(text, areaX, areaY, areaWidth, areaHeight, 0, scroll);
		ScreenPainter.drawRightOption(AppState.labels[6], x, y, width, height, pressed, true);
		ScreenPainter.refreshScreen();
		return result;
	}

	/**
	 * Draws a menu of up to three optional items; missing ({@code null})
	 * items are skipped and the following ones move up.
	 */
	public static final void drawChoiceMenu(int x, int y, int width, int height, int selectedRow) {
		ScreenPainter.drawPanel(x, y, width, height);
		// highlightY is the offset of row selectedRow: rows start 2 pixels after half a row and
		// are reservedHeight + 2 apart, so reservedHeight 12 gives 2, 16 and 30 for rows 1 to 3.
		int highlightY = MainCanvas.reservedHeight * (selectedRow - 1) + 2 * selectedRow;
		// The fill draws in the colour drawPanel left set.
		MainCanvas.graphics.fillRect(x + 2, y + MainCanvas.reservedHeight / 2 + highlightY, width - 2, MainCanvas.reservedHeight);
		// Items are compacted: each is drawn on the row numbered by the non-null items before it,
		// so with firstItem null the second item takes row 1. selectedRow refers to these
		// compacted rows.
		if (AppState.firstItem != null) {
			if (selectedRow == 1) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.firstItem,
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2 + 2, 0,
						x + width - MainCanvas.reservedHeight);
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.firstItem,
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2 + 2, 0,
						x + width - MainCanvas.reservedHeight);
			}
		}
		if (AppState.secondItem != null) {
			// With firstItem present, secondItem goes on row 2; otherwise it moves up to row 1.
			if (AppState.firstItem != null) {
				if (selectedRow == 2) {
					TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.secondItem,
							x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
							y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 4, 0, x + width - MainCanvas.reservedHeight);
				} else {
					TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.secondItem,
							x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
							y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 4, 0, x + width - MainCanvas.reservedHeight);
				}
			} else if (selectedRow == 1) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.secondItem,
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2 + 2, 0,
						x + width - MainCanvas.reservedHeight);
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.secondItem,
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2 + 2, 0,
						x + width - MainCanvas.reservedHeight);
			}
		}
		// thirdItem lands on row 3, 2 or 1 depending on how many of the two earlier items exist.
		if (AppState.thirdItem != null) {
			if (AppState.firstItem != null) {
				if (AppState.secondItem != null) {
					if (selectedRow == 3) {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.thirdItem,
								x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
								y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight * 2 + 6, 0,
								x + width - MainCanvas.reservedHeight);
					} else {
						TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.thirdItem,
								x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
								y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight * 2 + 6, 0,
								x + width - MainCanvas.reservedHeight);
					}
				} else if (selectedRow == 2) {
					TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.thirdItem,
							x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
							y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 4, 0, x + width - MainCanvas.reservedHeight);
				} else {
					TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.thirdItem,
							x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
							y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 4, 0, x + width - MainCanvas.reservedHeight);
				}
			} else if (AppState.secondItem != null) {
				if (selectedRow == 2) {
					TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.thirdItem,
							x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
							y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 4, 0, x + width - MainCanvas.reservedHeight);
				} else {
					TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.thirdItem,
							x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight,
							y + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight + 4, 0, x + width - MainCanvas.reservedHeight);
				}
			} else if (selectedRow == 1) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.thirdItem,
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2 + 2, 0,
						x + width - MainCanvas.reservedHeight);
			} else {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.thirdItem,
						x + MainCanvas.reservedHeight / 2 + MainCanvas.reservedHeight, y + MainCanvas.reservedHeight / 2 + 2, 0,
						x + width - MainCanvas.reservedHeight);
			}
		}
		// The marker is placed from highlightY alone, whatever items exist.
		MainCanvas.graphics.drawImage(AppState.images[5],
				x + width - AppState.images[5].getWidth() - MainCanvas.reservedHeight / 2,
				y + MainCanvas.reservedHeight / 2 + highlightY, 20);
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a two-row radio panel titled with the current list entry,
	 * followed by the two soft buttons.
	 *
	 * @param cursorRow   0..1 a radio row, 2 the left button, above 2 the right button
	 * @param selectedRow radio row that is checked
	 */
	public static final void drawOpenPanel(int x, int y, int width, int height, int cursorRow, int selectedRow,
			boolean pressed) throws Exception {
		// cursorY defaults to the panel top and is replaced only for cursor rows 0 and 1, the only
		// cases that read it.
		int cursorY = y;

		ScreenPainter.drawPanel(x, y, width, height);

		// Header bar
		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.entries[AppState.topIndex + AppState.cursor],
				x + (width - MainCanvas.reservedHeight));

		// Radio rows start 6 pixels below the title bar and are reservedHeight + 2 apart; labels
		// start at x + reservedHeight + 8, right of the boxes at x + 4.
		int firstRowY = y + MainCanvas.reservedHeight + 6;
		if (selectedRow == 0) {
			ScreenPainter.drawRadioDot(1, x + 4, firstRowY, true);
		} else {
			ScreenPainter.drawRadioDot(1, x + 4, firstRowY, false);
		}
		if (cursorRow == 0) {
			cursorY = firstRowY;
		}
		// The first row's label is greyed (tiles font) when firstItem is null.
		if (AppState.firstItem != null) {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[23], x + MainCanvas.reservedHeight + 8,
					firstRowY, 0, x + (width - 6));
		} else {
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, AppState.labels[23], x + MainCanvas.reservedHeight + 8,
					firstRowY, 0, x + (width - 6));
		}
		int secondRowY = firstRowY + MainCanvas.reservedHeight + 2;
		if (selectedRow == 1) {
			ScreenPainter.drawRadioDot(1, x + 4, secondRowY, true);
		} else {
			ScreenPainter.drawRadioDot(1, x + 4, secondRowY, false);
		}
		if (cursorRow == 1) {
			cursorY = secondRowY;
		}
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[106] + " " + AppState.labels[107],
				x + MainCanvas.reservedHeight + 8, secondRowY, 0, x + (width - 6));
		// For a radio row the corner lines sit one pixel inside its box and the marker 4 pixels
		// in; both buttons stay plain.
		if (cursorRow < 2) {
			ScreenPainter.drawCornerLines(x + 5, cursorY + 1, MainCanvas.reservedHeight - 2, MainCanvas.reservedHeight - 2);
			MainCanvas.graphics.drawImage(AppState.images[5], x + 8, cursorY + 2, 20);
		}

		// cursorRow 2 focuses the left button labels[6] and anything above 2 the right button
		// labels[46].
		if (cursorRow >= 2) {
			if (cursorRow == 2) {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, pressed, true);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
			} else {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, true);
			}
		} else {
			ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
			ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
		}

		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a centred popup with one message line and a progress bar, then
	 * pauses for {@link AppState#frameDelay}.
	 */
	public static final void drawLoadingPopup(boolean active, String title, int total, int done) throws Exception {
		// The popup is three quarters of the screen wide and 4.5 rows tall, centred: width 176 and
		// reservedHeight 12 give 132 by 54 at x 22.
		int cx = MainCanvas.width - MainCanvas.width / 4;
		int cy = MainCanvas.reservedHeight * 4 + MainCanvas.reservedHeight / 2;
		int x = (MainCanvas.width - cx) / 2;
		int y = (MainCanvas.height - cy) / 2;

		ScreenPainter.drawPanel(x, y, cx, cy);

		// No buttons here; the popup shows only title, message labels[73] and one bar.
		ScreenPainter.drawHeaderBar(active, x + 2, y, (x + cx) - 1, null, title, x + (cx - MainCanvas.reservedHeight));

		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[73], x + 4, y + MainCanvas.reservedHeight + 2, 0, x + (cx - 6));
		// The bar sits two rows plus 2 below the popup top, as in drawDeleteProgress.
		ScreenPainter.drawProgressValue(x, y, cx, cy, y + (MainCanvas.reservedHeight + 2) * 2 + 2, total, done);
		ScreenPainter.refreshScreen();
		// The pause blocks the calling thread, so the popup stays visible for frameDelay before the
		// caller continues.
		Thread.sleep(AppState.frameDelay);
	}

	/**
	 * Draws a single-line info dialog with {@code Label: body}, one progress
	 * bar and a right button, then pauses for {@link AppState#frameDelay}.
	 */
	public static final void drawFileProgress(boolean active, boolean pressed, boolean focused, String title,
			String body, int total, int done) throws Exception {
		// Seven eighths of the screen wide and 5 1/3 rows tall, centred: width 176 gives 154 at x
		// 11, and reservedHeight 12 gives 64 tall.
		int cx = MainCanvas.width - MainCanvas.width / 8;
		int cy = MainCanvas.reservedHeight * 5 + MainCanvas.reservedHeight / 3;
		int x = (MainCanvas.width - cx) / 2;
		int y = (MainCanvas.height - cy) / 2;

		// Draw panel
		ScreenPainter.drawPanel(x, y, cx, cy);

		ScreenPainter.drawHeaderBar(active, x + 2, y, (x + cx) - 1, null, title, x + (cx - MainCanvas.reservedHeight));

		// Progress value
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[54] + ": " + body, x + 4, y + MainCanvas.reservedHeight + 2, 0, x + (cx - 6));
		// Bar position matches drawLoadingPopup; the button below takes pressed and focused from
		// the caller.
		ScreenPainter.drawProgressValue(x, y, cx, cy, y + (MainCanvas.reservedHeight + 2) * 2 + 2, total, done);
		ScreenPainter.drawRightOption(AppState.labels[46], x, y, cx, cy, pressed, focused);
		ScreenPainter.refreshScreen();
		// Holds the calling thread for frameDelay after the repaint.
		Thread.sleep(AppState.frameDelay);
	}

	/**
	 * Like {@link #drawFileProgress} but taller, with the two counters and
	 * {@link AppState#trafficKb} listed; pauses twice as long.
	 */
	public static final void drawDownloadProgress(boolean active, boolean pressed, boolean focused, String title,
			String message, int total, int done) throws Exception {
		// Same width as drawFileProgress but 8 1/3 rows tall, 100 pixels for reservedHeight 12, to
		// fit three more lines.
		int cx = MainCanvas.width - (MainCanvas.width / 8);
		int cy = MainCanvas.reservedHeight * 8 + MainCanvas.reservedHeight / 3;
		int x = (MainCanvas.width - cx) / 2;
		int y = (MainCanvas.height - cy) / 2;

		// Draw panel
		ScreenPainter.drawPanel(x, y, cx, cy);

		ScreenPainter.drawHeaderBar(active, x + 2, y, (x + cx) - 1, null, title, x + (cx - MainCanvas.reservedHeight));

		// Progress value
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[54] + ": " + message, x + 4, y + MainCanvas.reservedHeight + 2, 0, x + (cx - 6));
		// total and done are shown raw with labels[41] on rows two and three, then as a bar on row
		// four.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[101] + " " + total + " " + AppState.labels[41], x + 4, y
				+ (MainCanvas.reservedHeight + 2) * 2, 0, x + (cx - 6));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[102] + " " + done + " " + AppState.labels[41], x + 4, y
				+ (MainCanvas.reservedHeight + 2) * 3, 0, x + (cx - 6));

		ScreenPainter.drawProgressValue(x, y, cx, cy, y + (MainCanvas.reservedHeight + 2) * 4 + 2, total, done);

		// The last line reports trafficKb with labels[42], below the bar.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[103] + " " + AppState.trafficKb + " " + AppState.labels[42], x + 4, y
				+ (MainCanvas.reservedHeight + 2) * 5 + 2, 0, x + (cx - 6));

		ScreenPainter.drawRightOption(AppState.labels[46], x, y, cx, cy, pressed, focused);
		ScreenPainter.refreshScreen();
		// Pauses for twice frameDelay, unlike the other popups.
		Thread.sleep(AppState.frameDelay * 2);
	}

	/**
	 * Draws a three-row radio panel titled with the current list entry,
	 * followed by the two soft buttons.
	 *
	 * @param cursorRow   0..2 a radio row, 3 the left button, above 3 the right button
	 * @param selectedRow radio row that is checked
	 */
	public static final void drawOpenWithPanel(int x, int y, int width, int height, int cursorRow, int selectedRow,
			boolean pressed) {
		// Same structure as drawOpenPanel with a third row: cursorRow 0 to 2 marks a radio row, 3
		// the left button, above 3 the right one.
		int cursorY = y;
		ScreenPainter.drawPanel(x, y, width, height);
		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.entries[AppState.topIndex + AppState.cursor],
				x + (width - MainCanvas.reservedHeight));
		// Rows start 6 pixels below the title bar and step by reservedHeight + 2.
		int firstRowY = y + MainCanvas.reservedHeight + 6;
		if (selectedRow == 0) {
			ScreenPainter.drawRadioDot(1, x + 4, firstRowY, true);
		} else {
			ScreenPainter.drawRadioDot(1, x + 4, firstRowY, false);
		}
		if (cursorRow == 0) {
			cursorY = firstRowY;
		}
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[77], x + MainCanvas.reservedHeight + 8,
				firstRowY, 0, x + (width - 6));
		int secondRowY = firstRowY + MainCanvas.reservedHeight + 2;
		if (selectedRow == 1) {
			ScreenPainter.drawRadioDot(1, x + 4, secondRowY, true);
		} else {
			ScreenPainter.drawRadioDot(1, x + 4, secondRowY, false);
		}
		if (cursorRow == 1) {
			cursorY = secondRowY;
		}
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[82], x + MainCanvas.reservedHeight + 8,
				secondRowY, 0, x + (width - 6));
		int thirdRowY = secondRowY + MainCanvas.reservedHeight + 2;
		if (selectedRow == 2) {
			ScreenPainter.drawRadioDot(1, x + 4, thirdRowY, true);
		} else {
			ScreenPainter.drawRadioDot(1, x + 4, thirdRowY, false);
		}
		if (cursorRow == 2) {
			cursorY = thirdRowY;
		}
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[83], x + MainCanvas.reservedHeight + 8,
				thirdRowY, 0, x + (width - 6));
		// For a radio row the corner lines and marker mark its box; both buttons stay plain.
		if (cursorRow < 3) {
			ScreenPainter.drawCornerLines(x + 5, cursorY + 1, MainCanvas.reservedHeight - 2, MainCanvas.reservedHeight - 2);
			MainCanvas.graphics.drawImage(AppState.images[5], x + 8, cursorY + 2, 20);
		}
		if (cursorRow >= 3) {
			if (cursorRow == 3) {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, pressed, true);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
			} else {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, true);
			}
		} else {
			ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
			ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
		}
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a panel with a read-only text field and a group box holding six
	 * radio entries in two columns, followed by the two soft buttons.
	 *
	 * @param cursorRow   1..6 a radio entry, 7 the left button, above 7 the right button
	 * @param selectedRow radio entry that is checked (1..6)
	 */
	public static final void drawArchivePanel(int x, int y, int width, int height, String value, int cursorRow,
			int selectedRow, boolean pressed) {
		// Layout with reservedHeight 12: message at y + 14, read-only field at y + 28, group box
		// from y + 48, and radio rows at y + 57, y + 71 and y + 85.
		ScreenPainter.drawPanel(x, y, width, height);
		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.labels[24] + " " + AppState.labels[81],
				x + (width - MainCanvas.reservedHeight));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[90], x + 4, y + MainCanvas.reservedHeight + 2,
				0, x + (width - 6));
		MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
		MainCanvas.graphics.fillRect(x + 6, y + (MainCanvas.reservedHeight + 2) * 2, width - 12, MainCanvas.reservedHeight);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, value, x + 8, y + (MainCanvas.reservedHeight + 2) * 2, 0,
				x + width - 12);
		// The frame is drawn after the text and one pixel outside the filled field, so it does not
		// cover the value.
		ScreenPainter.drawSunkenBox(x + 6, y + (MainCanvas.reservedHeight + 2) * 2, width - 12, MainCanvas.reservedHeight, true);
		ScreenPainter.drawGroupBox(x + 5, y + MainCanvas.reservedHeight * 4, width - 11, MainCanvas.reservedHeight * 4 + 3,
				AppState.labels[91], true);
		// Entries 1 to 6 fill the grid row by row: odd entries in the left column at x + 12, even
		// ones four rows to the right, so entry 4 is the right box of the second row. A
		// selectedRow outside 1 to 6 draws no boxes.
		if (selectedRow == 1) {
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 4 + 1, true);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 4 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 5 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 5 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 6 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 6 + 1, false);
		}
		if (selectedRow == 2) {
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 4 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 4 + 1, true);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 5 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 5 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 6 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 6 + 1, false);
		}
		if (selectedRow == 3) {
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 4 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 4 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 5 + 1, true);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 5 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 6 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 6 + 1, false);
		}
		if (selectedRow == 4) {
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 4 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 4 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 5 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 5 + 1, true);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 6 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 6 + 1, false);
		}
		if (selectedRow == 5) {
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 4 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 4 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 5 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 5 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 6 + 1, true);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 6 + 1, false);
		}
		if (selectedRow == 6) {
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 4 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 4 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 5 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 5 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12, y + (MainCanvas.reservedHeight + 2) * 6 + 1, false);
			ScreenPainter.drawRadioDot(1, x + 12 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 6 + 1, true);
		}
		// Left-column labels are clipped at x + 5 * reservedHeight, just before the right column's
		// labels start at x + 5 * reservedHeight + 16.
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[86], x + MainCanvas.reservedHeight + 16,
				y + (MainCanvas.reservedHeight + 2) * 4 + 1, 0, x + MainCanvas.reservedHeight * 5);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[87], x + MainCanvas.reservedHeight * 5 + 16,
				y + (MainCanvas.reservedHeight + 2) * 4 + 1, 0, x + (width - 6));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[88], x + MainCanvas.reservedHeight + 16,
				y + (MainCanvas.reservedHeight + 2) * 5 + 1, 0, x + MainCanvas.reservedHeight * 5);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[89], x + MainCanvas.reservedHeight * 5 + 16,
				y + (MainCanvas.reservedHeight + 2) * 5 + 1, 0, x + (width - 6));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[111], x + MainCanvas.reservedHeight + 16,
				y + (MainCanvas.reservedHeight + 2) * 6 + 1, 0, x + MainCanvas.reservedHeight * 5);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[112], x + MainCanvas.reservedHeight * 5 + 16,
				y + (MainCanvas.reservedHeight + 2) * 6 + 1, 0, x + (width - 6));
		// The cursor follows the same grid order as selectedRow, with corner lines one pixel
		// inside the box and the marker 4 pixels in.
		if (cursorRow == 1) {
			ScreenPainter.drawCornerLines(x + 13, y + (MainCanvas.reservedHeight + 2) * 4 + 1 + 1, MainCanvas.reservedHeight - 2,
					MainCanvas.reservedHeight - 2);
			MainCanvas.graphics.drawImage(AppState.images[5], x + 16, y + (MainCanvas.reservedHeight + 2) * 4 + 1 + 2, 20);
		}
		if (cursorRow == 2) {
			ScreenPainter.drawCornerLines(x + 13 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 4 + 1 + 1,
					MainCanvas.reservedHeight - 2, MainCanvas.reservedHeight - 2);
			MainCanvas.graphics.drawImage(AppState.images[5], x + 16 + MainCanvas.reservedHeight * 4,
					y + (MainCanvas.reservedHeight + 2) * 4 + 1 + 2, 20);
		}
		if (cursorRow == 3) {
			ScreenPainter.drawCornerLines(x + 13, y + (MainCanvas.reservedHeight + 2) * 5 + 1 + 1, MainCanvas.reservedHeight - 2,
					MainCanvas.reservedHeight - 2);
			MainCanvas.graphics.drawImage(AppState.images[5], x + 16, y + (MainCanvas.reservedHeight + 2) * 5 + 1 + 2, 20);
		}
		if (cursorRow == 4) {
			ScreenPainter.drawCornerLines(x + 13 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 5 + 1 + 1,
					MainCanvas.reservedHeight - 2, MainCanvas.reservedHeight - 2);
			MainCanvas.graphics.drawImage(AppState.images[5], x + 16 + MainCanvas.reservedHeight * 4,
					y + (MainCanvas.reservedHeight + 2) * 5 + 1 + 2, 20);
		}
		if (cursorRow == 5) {
			ScreenPainter.drawCornerLines(x + 13, y + (MainCanvas.reservedHeight + 2) * 6 + 1 + 1, MainCanvas.reservedHeight - 2,
					MainCanvas.reservedHeight - 2);
			MainCanvas.graphics.drawImage(AppState.images[5], x + 16, y + (MainCanvas.reservedHeight + 2) * 6 + 1 + 2, 20);
		}
		if (cursorRow == 6) {
			ScreenPainter.drawCornerLines(x + 13 + MainCanvas.reservedHeight * 4, y + (MainCanvas.reservedHeight + 2) * 6 + 1 + 1,
					MainCanvas.reservedHeight - 2, MainCanvas.reservedHeight - 2);
			MainCanvas.graphics.drawImage(AppState.images[5], x + 16 + MainCanvas.reservedHeight * 4,
					y + (MainCanvas.reservedHeight + 2) * 6 + 1 + 2, 20);
		}
		// cursorRow 7 focuses the left button and any larger value the right one; values 1 to 6
		// keep both buttons plain.
		if (cursorRow >= 7) {
			if (cursorRow == 7) {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, pressed, true);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
			} else {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, true);
			}
		} else {
			ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
			ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
		}
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws the HTTP dialog with a URL field and a second text field,
	 * followed by the two soft buttons.
	 *
	 * @param cursorRow 2 the left button, above 2 the right button
	 */
	public static final void drawHttpPanel(int x, int y, int width, int height, String url, String value, int cursorRow,
			boolean pressed) {
		// Two read-only fields, the URL and a value under labels[98], two rows apart; each is
		// filled, written and then framed.
		ScreenPainter.drawPanel(x, y, width, height);
		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, AppState.labels[24] + " HTTP " + AppState.labels[84],
				x + (width - MainCanvas.reservedHeight));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, "URL:", x + 4, y + MainCanvas.reservedHeight + 2, 0,
				x + (width - 6));
		MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
		MainCanvas.graphics.fillRect(x + 6, y + (MainCanvas.reservedHeight + 2) * 2, width - 12, MainCanvas.reservedHeight);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, url, x + 8, y + (MainCanvas.reservedHeight + 2) * 2, 0,
				x + width - 12);
		ScreenPainter.drawSunkenBox(x + 6, y + (MainCanvas.reservedHeight + 2) * 2, width - 12, MainCanvas.reservedHeight, true);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, AppState.labels[98], x + 4,
				y + (MainCanvas.reservedHeight + 2) * 3, 0, x + (width - 6));
		MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
		MainCanvas.graphics.fillRect(x + 6, y + (MainCanvas.reservedHeight + 2) * 4, width - 12, MainCanvas.reservedHeight);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, value, x + 8, y + (MainCanvas.reservedHeight + 2) * 4, 0,
				x + width - 12);
		ScreenPainter.drawSunkenBox(x + 6, y + (MainCanvas.reservedHeight + 2) * 4, width - 12, MainCanvas.reservedHeight, true);
		// Values 2 and above focus a button; 0 and 1 draw no cursor on the fields in this method.
		if (cursorRow > 1) {
			if (cursorRow == 2) {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, pressed, true);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
			} else {
				ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
				ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, pressed, true);
			}
		} else {
			ScreenPainter.drawLeftOption(AppState.labels[6], x, y, width, height, false, false);
			ScreenPainter.drawRightOption(AppState.labels[46], x, y, width, height, false, false);
		}
		ScreenPainter.refreshScreen();
	}

	/**
	 * Draws a small input panel with a message line, a short text field and a
	 * right button that is focused when {@code cursorRow} is 1.
	 */
	public static final void drawInputPanel(int x, int y, int width, int height, String title, String message, String value,
			int cursorRow, boolean pressed) {
		// Title, one message row, a short field and a single button labels[6].
		ScreenPainter.drawPanel(x, y, width, height);
		ScreenPainter.drawHeaderBar(true, x + 2, y, (x + width) - 1, null, title, x + (width - MainCanvas.reservedHeight));
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, message, x + 4, y + MainCanvas.reservedHeight + 2, 0,
				x + width - 6);
		MainCanvas.graphics.setColor(AppState.palette[0][0], AppState.palette[0][1], AppState.palette[0][2]);
		// The value field is only three rows wide, at (reservedHeight + 3) * 2, and its text is
		// clipped at x + 2 * reservedHeight.
		MainCanvas.graphics.fillRect(x + 6, y + (MainCanvas.reservedHeight + 3) * 2, MainCanvas.reservedHeight * 3,
				MainCanvas.reservedHeight);
		TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, value, x + 8, y + (MainCanvas.reservedHeight + 3) * 2, 0,
				x + MainCanvas.reservedHeight * 2);
		ScreenPainter.drawSunkenBox(x + 6, y + (MainCanvas.reservedHeight + 3) * 2, MainCanvas.reservedHeight * 3,
				MainCanvas.reservedHeight, true);
		// cursorRow 1 focuses the only button; any other value draws it plain.
		if (cursorRow == 1) {
			ScreenPainter.drawRightOption(AppState.labels[6], x, y, width, height, pressed, true);
		} else {
			ScreenPainter.drawRightOption(AppState.labels[6], x, y, width, height, false, false);
		}
		ScreenPainter.refreshScreen();
	}

	/** Draws the scroll bar of a text area sized after the text length. */
	private static final void drawTextScrollBar(String text, int x, int y, int width, int height, int scroll) {
		// The thumb shrinks by one pixel per width / (reservedHeight / 4) characters. Example:
		// width 147 and reservedHeight 12 give 49 characters per pixel, so 980 characters in an
		// 80-pixel area leave a 60-pixel thumb.
		int thumbHeight = height - text.length() / (width / (MainCanvas.reservedHeight / 4));
		// The thumb moves down by the same ratio: scroll 98 at 49 characters per pixel moves it 2
		// pixels.
		int thumbY = y + 1 + scroll / (width / (MainCanvas.reservedHeight / 4));
		// No bar is drawn when the text is long enough to leave no thumb.
		if (thumbHeight > 0) {
			MainCanvas.graphics.setColor(AppState.palette[5][0], AppState.palette[5][1], AppState.palette[5][2]);
			// The track is two thirds of a row minus 2 wide at the area's right edge, 6 pixels for
			// reservedHeight 12, in palette entry 5.
			MainCanvas.graphics.fillRect(x + width - (MainCanvas.reservedHeight / 3 * 2 - 2), y,
					MainCanvas.reservedHeight / 3 * 2 - 2, height);
			// The thumb is a raised panel the same width as the track.
			ScreenPainter.drawPanel(x + width - (MainCanvas.reservedHeight / 3 * 2 - 2), thumbY,
					MainCanvas.reservedHeight / 3 * 2 - 2, thumbHeight);
		}
	}

	/**
	 * Draws a one-pixel frame just outside the rectangle: sunken
	 * ({@code sunken} true) or raised.
	 */
	public static final void drawSunkenBox(int x, int y, int width, int height, boolean sunken) {
		// Sunken: dark top and left, light bottom and right; raised swaps them. Every line lies
		// one pixel outside the rectangle: x 10 and width 20 put the vertical edges at 9 and 31.
		if (sunken) {
			MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		} else {
			MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		}
		MainCanvas.graphics.drawLine(x - 1, y - 1, x - 1, height + y + 1);
		MainCanvas.graphics.drawLine(x - 1, y - 1, width + x + 1, y - 1);
		if (sunken) {
			MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		} else {
			MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		}
		MainCanvas.graphics.drawLine(width + x + 1, y - 1, width + x + 1, height + y + 1);
		MainCanvas.graphics.drawLine(width + x + 1, height + y + 1, x - 1, height + y + 1);
	}

	/**
	 * Draws an etched group box with an optional caption on its top edge.
	 *
	 * @param normalFont draw the caption with the normal font instead of the
	 *                   alternate one
	 */
	public static final void drawGroupBox(int x, int y, int width, int height, String caption, boolean normalFont) {
		// The light copy is drawn one pixel down and right, then the dark copy at the original
		// position, so each edge reads as an etched groove.
		x++;
		y++;
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		MainCanvas.graphics.drawLine(x, y, x, height + y);
		MainCanvas.graphics.drawLine(x, y, width + x, y);
		MainCanvas.graphics.drawLine(width + x, y, width + x, height + y);
		MainCanvas.graphics.drawLine(width + x, height + y, x, height + y);
		x--;
		y--;
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		MainCanvas.graphics.drawLine(x, y, x, height + y);
		MainCanvas.graphics.drawLine(x, y, width + x, y);
		MainCanvas.graphics.drawLine(width + x, y, width + x, height + y);
		MainCanvas.graphics.drawLine(width + x, height + y, x, height + y);
		// The caption background is cleared in the panel colour so the box's top line does not run
		// through the text.
		if (caption != null) {
			int captionWidth;
			// Its width is measured with the tiles font even when the sprites font draws the
			// caption; a caption wider than the box clears only width - reservedHeight.
			if ((captionWidth = TextUtil.textWidth(MainCanvas.tiles, caption, 0)) > width) {
				captionWidth = width - MainCanvas.reservedHeight;
			}
			MainCanvas.graphics.setColor(AppState.palette[3][0], AppState.palette[3][1], AppState.palette[3][2]);
			MainCanvas.graphics.fillRect(x + MainCanvas.reservedHeight / 2 - 1, y - MainCanvas.reservedHeight / 2,
					captionWidth + 2, MainCanvas.reservedHeight);
			if (normalFont) {
				TextUtil.drawText(MainCanvas.graphics, MainCanvas.sprites, caption, x + MainCanvas.reservedHeight / 2,
						y - MainCanvas.reservedHeight / 2, 0, x + (width - 6));
				return;
			}
			TextUtil.drawText(MainCanvas.graphics, MainCanvas.tiles, caption, x + MainCanvas.reservedHeight / 2,
					y - MainCanvas.reservedHeight / 2, 0, x + (width - 6));
		}
	}

	/**
	 * Fills a dialog panel and draws its raised border; leaves the
	 * selection colour set for the caller.
	 */
	public static final void drawPanel(int x, int y, int width, int height) {
		// Differs from drawBevelFill only in the light top edge, which starts at x + 1.
		MainCanvas.graphics.setColor(AppState.palette[3][0], AppState.palette[3][1], AppState.palette[3][2]);
		MainCanvas.graphics.fillRect(x, y, width, height);
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		MainCanvas.graphics.drawLine(x + 1, y - 1, x + width, y - 1);
		MainCanvas.graphics.drawLine(x + 1, y - 1, x + 1, y - 1 + height);
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		MainCanvas.graphics.drawLine(x + width, y, x + width, y + height);
		MainCanvas.graphics.drawLine(x + width, y + height, x, y + height);
		// The menu methods' highlight fills draw in this entry 8 colour, so drawing anything that
		// sets a colour between drawPanel and such a fill changes the fill.
		MainCanvas.graphics.setColor(AppState.palette[8][0], AppState.palette[8][1], AppState.palette[8][2]);
	}

	/**
	 * Draws a sunken check box; when checked, style 0 shows the check image,
	 * any other style a round dot.
	 */
	public static final void drawRadioDot(int style, int x, int y, boolean checked) {
		// The box is reservedHeight - 1 pixels square plus its far edges, drawn sunken: dark top
		// and left, light bottom and right.
		int size = MainCanvas.reservedHeight - 1;
		MainCanvas.graphics.setColor(AppState.palette[3][0], AppState.palette[3][1], AppState.palette[3][2]);
		MainCanvas.graphics.fillRect(x, y, size, size);
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		MainCanvas.graphics.drawLine(x, y, x + size, y);
		MainCanvas.graphics.drawLine(x, y, x, y + size);
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		MainCanvas.graphics.drawLine(x + size, y, x + size, y + size);
		MainCanvas.graphics.drawLine(x + size, y + size, x, y + size);
		if (checked) {
			// Style 0 draws images[9] 2 pixels in; any other style draws the dot.
			if (style == 0) {
				MainCanvas.graphics.drawImage(AppState.images[9], x + 2, y, 20);
				return;
			}
			// The dot is a fixed 7-pixel circle placed a quarter row in: with reservedHeight 12 it
			// covers offsets 3 to 9 of the 11-pixel box.
			MainCanvas.graphics.setColor(AppState.palette[11][0], AppState.palette[11][1], AppState.palette[11][2]);
			MainCanvas.graphics.fillArc(x + MainCanvas.reservedHeight / 4, y + MainCanvas.reservedHeight / 4, 7, 7, 0, 360);
		}
	}

	/** Repaints the canvas and waits until the repaint is done. */
	public static final void refreshScreen() {
		// repaint only queues a paint; serviceRepaints blocks until pending paints have run, so
		// the screen is updated when this returns. currentScreen must be set before any method
		// that calls this.
		MainCanvas.currentScreen.repaint();
		MainCanvas.currentScreen.serviceRepaints();
	}

	/** Draws an etched line under a menu row. */
	public static final void drawUnderline(int x, int y, int width) {
		// Lines at y + reservedHeight and one below it, just under a row that starts at y: dark
		// above light.
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		MainCanvas.graphics.drawLine(x + 2, y + MainCanvas.reservedHeight, x + width - 2, y + MainCanvas.reservedHeight);
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		MainCanvas.graphics.drawLine(x + 2, y + MainCanvas.reservedHeight + 1, x + width - 2, y + MainCanvas.reservedHeight + 1);
	}

	/** Draws a two-pixel etched horizontal line. */
	public static final void drawSeparator(int x, int y, int width) {
		// Dark line at y and light line at y + 1, both width + 1 pixels long.
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		MainCanvas.graphics.drawLine(x, y, x + width, y);
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		MainCanvas.graphics.drawLine(x, y + 1, x + width, y + 1);
	}

	/** Draws a four-pixel grooved horizontal bar. */
	public static final void drawGrooveLine(int x, int y, int width) {
		// Four rows from y to y + 3 in dark, palette entry 1, panel and light colours, with a
		// light end cap at x + width + 1.
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		MainCanvas.graphics.drawLine(x, y, x + width, y);
		MainCanvas.graphics.drawLine(x, y, x + width, y + 3);
		MainCanvas.graphics.setColor(AppState.palette[1][0], AppState.palette[1][1], AppState.palette[1][2]);
		MainCanvas.graphics.drawLine(x + 1, y + 1, x + width, y + 1);
		MainCanvas.graphics.setColor(AppState.palette[3][0], AppState.palette[3][1], AppState.palette[3][2]);
		MainCanvas.graphics.drawLine(x + 1, y + 2, x + width, y + 2);
		MainCanvas.graphics.setColor(AppState.palette[2][0], AppState.palette[2][1], AppState.palette[2][2]);
		MainCanvas.graphics.drawLine(x + 1, y + 3, x + width, y + 3);
		MainCanvas.graphics.drawLine(x + width + 1, y + 3, x + width + 1, y);
	}

	/** Draws the dark top and left edges of a rectangle. */
	public static final void drawCornerLines(int x, int y, int width, int height) {
		// Both lines end one pixel short (width - 1, height - 1), so they stay inside the given
		// rectangle; the radio cursors and the editor fields use this as their dark edge.
		MainCanvas.graphics.setColor(AppState.palette[4][0], AppState.palette[4][1], AppState.palette[4][2]);
		MainCanvas.graphics.drawLine(x, y, x + width - 1, y);
		MainCanvas.graphics.drawLine(x, y, x, y + height - 1);
	}
}
