/*
 * Drives the kaleidoscope program's windows by calling their listeners directly, then checks the
 * images they produce. Each test starts the main window through KaleidoS_App.main or the Answered
 * subclass and feeds it a generated picture whose pixel colours encode their own coordinates.
 * Commands go in as ActionEvents, key presses and mouse events, with no real user input. Checks
 * compare the display's triangle, the tiled full window and the saved files against those encoded
 * colours. Frames are hidden after every test, and initKS.dat is created only inside the test that
 * reads it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KaleidoS_AppTest {
	/**
	 * JUnit supplies a fresh folder for each test, so pictures and saved files never carry over
	 * between tests.
	 */
	@TempDir
	File dir;

	/** Pixel (x, y) is rgb(x % 256, y % 256, 99), so a copied pixel tells where it came from. */
	static File picture(File dir, String name, int w, int h) throws Exception {
		// Colours wrap at 256, so positions are only told apart below that size; for example,
		// pixel (210, 40) is rgb(210, 40, 99).
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, new Color(x % 256, y % 256, 99).getRGB());
		File f = new File(dir, name);
		// The image format is the text after the last dot, so "c.bmp" is written as bmp.
		ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), f);
		return f;
	}

	static MainFrame start() {
		// The test relies on main having set the static mf before it returns.
		KaleidoS_App.main(new String[0]);
		return KaleidoS_App.mf;
	}

	static MainFrame started(File picture) {
		MainFrame mf = start();
		// Loads by path, so no file dialog opens.
		mf.loadImageFile(picture.getPath());
		return mf;
	}

	static void act(MainFrame mf, String command) {
		mf.actionPerformed(new ActionEvent(mf, ActionEvent.ACTION_PERFORMED, command));
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times at 100 ms, about ten seconds, then asserts once more so that a
		// timeout fails the test.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(done.getAsBoolean());
	}

	/** Percent of the display's unturned triangle that shows the picture's triangle with its apex at (x, y). */
	static int triangleAt(DisplayFrame df, int x, int y) {
		// Walks an equilateral triangle with its apex at offset (0, 0), where row j runs from
		// |a|·√3 down to hb. Each display pixel at (posX(a), posY(j)) is compared with the colour
		// picture() gave to (x + a, y − j). Color throws if either value leaves 0..255, so the
		// apex must sit at least b columns and hb rows inside the picture.
		int same = 0, all = 0;
		for (int a = -df.b; a <= df.b; a++)
			for (int j = (int) (Math.abs(a) * Math.sqrt(3)); j <= df.hb; j++, all++)
				if (df.img.getRGB(df.posX(a), df.posY(j)) == new Color(x + a, y - j, 99).getRGB())
					same++;
		// Integer division truncates, so 499 matches out of 1000 gives 49.
		return same * 100 / all;
	}

	/** The apex of the triangle drawn in the figure window. */
	static Color apexColour(FigureFrame ff) {
		// Paints the figure window at the picture's size iw × ih and reads the pixel at the last
		// mouse point.
		BufferedImage shot = new BufferedImage(ff.iw, ff.ih, BufferedImage.TYPE_INT_RGB);
		ff.paint(shot.getGraphics());
		return new Color(shot.getRGB(ff.mouseX, ff.mouseY));
	}

	static void key(FigureFrame ff, int code) {
		// Calls the first key listener directly, with time and modifiers both 0.
		ff.getKeyListeners()[0].keyPressed(new KeyEvent(ff, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	static MouseEvent mouse(Component c, int id, int x, int y) {
		return new MouseEvent(c, id, 0, 0, x, y, 1, false);
	}

	/** The main window with its save dialogs answered by the suggested name in the dropped file's folder. */
	static class Answered extends MainFrame {
		/**
		 * Set on each drop; the save answers below build their paths from it.
		 */
		File folder;

		Answered() {
			super(400, 300);
			set();
		}

		/**
		 * The folder is recorded before the drop, so later saves land next to the dropped file.
		 */
		void dropped(File file) {
			folder = file.getParentFile();
			drop(new Drop(this, file));
		}

		/**
		 * A suggested name such as "a-KS-Unit-1.png" becomes folder/a-KS-Unit-1.png. With no drop
		 * yet, folder is null and the name resolves against the working directory.
		 */
		String getSaveBFileName(String title, String name) {
			return new File(folder, name).getPath();
		}

		String getSaveUFileName(String title, String name) {
			return new File(folder, name).getPath();
		}
	}

	/** One file dropped from the desktop. */
	static class Drop extends DropTargetDropEvent implements Transferable {
		final File file;

		/**
		 * Needs a DropTarget on the target, or getDropTarget() returns null and this throws. The
		 * drop point is the origin, and both the drop action and the source actions are copy.
		 */
		Drop(Component target, File file) {
			super(target.getDropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
					DnDConstants.ACTION_COPY);
			this.file = file;
		}

		public Transferable getTransferable() {
			// Returns itself, so the drop handler reads the file list from this event.
			return this;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.javaFileListFlavor.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) {
			// Always a one-element list, whatever flavor is asked for.
			return List.of(file);
		}

		public void acceptDrop(int action) {
		}

		public void dropComplete(boolean success) {
			// If the handler reports a failed drop, the test fails at that point.
			assertTrue(success);
		}
	}

	@AfterEach
	void hideWindows() {
		// Frames are only hidden, not disposed.
		for (Frame f : Frame.getFrames())
			f.setVisible(false);
	}

	@Test
	void startShowsTheMainWindowWithTheBuiltInValues() {
		// The built-in values show only when no initKS.dat exists in the working directory, so its
		// absence is checked first.
		assertFalse(new File("initKS.dat").exists(), "no initKS.dat in 001_part while testing");
		MainFrame mf = start();
		assertTrue(mf.isVisible());
		assertTrue(mf.getTitle().contains("Kaleidoscope"));
		assertEquals("12", mf.setN.getText());
		assertEquals("1050", mf.setHBS.getText());
		assertEquals(800, mf.initFigWidth);
		assertEquals(20, mf.df.b);
	}

	@Test
	void initKSdatGivesTheFieldsAndTheFigureWidth() throws Exception {
		File dat = new File("initKS.dat");
		assertFalse(dat.exists(), "no initKS.dat in 001_part while testing");
		// Thirteen lines: the second shows up in setW, the fifth in setN and the eleventh in
		// setRL.
		Files.write(dat.toPath(), List.of("300", "250", "200", "20", "6", "640", "480", "1200", "900", "10", "2", "-F-", "-U-"));
		try {
			MainFrame mf = started(picture(dir, "wide.png", 600, 100));
			assertEquals("250", mf.setW.getText());
			assertEquals("6", mf.setN.getText());
			assertEquals("2", mf.setRL.getText());
			// The 600-pixel-wide picture is shown 300 wide, and 300 · 100 / 600 gives a scale of
			// 50.
			assertEquals("50", mf.tfR.getText());
			assertEquals(300, mf.ff.img.getWidth());
		} finally {
			// Deleted in finally, so a failed assert cannot leave the file behind and break the
			// absence checks in other tests.
			dat.delete();
		}
	}

	@Test
	void loadPictureShowsItAndTheKaleidoscopeOfItsCentre() throws Exception {
		MainFrame mf = started(picture(dir, "p.png", 200, 150));
		assertTrue(mf.ff.isVisible() && mf.df.isVisible());
		assertEquals("100", mf.tfR.getText());
		// The apex sits at the centre of the 200 × 150 picture.
		assertTrue(triangleAt(mf.df, 100, 75) > 50);

		File text = new File(dir, "note.txt");
		Files.writeString(text.toPath(), "no picture");
		BufferedImage shown = mf.ff.img;
		mf.loadImageFile(text.getPath());
		// A file that is not a picture leaves the very same image object in place.
		assertSame(shown, mf.ff.img);
	}

	@Test
	void kaleidoscopeMirrorsTheTriangleAcrossItsEdges() throws Exception {
		DisplayFrame df = started(picture(dir, "p.png", 200, 150)).df;
		int base = 0, side = 0, all = 0;
		for (int a = -df.b; a <= df.b; a++)
			for (int j = (int) (Math.abs(a) * Math.sqrt(3)); j <= df.hb; j++, all++) {
				int colour = df.img.getRGB(df.posX(a), df.posY(j));
				// Mirroring row j across the base row hb gives row 2·hb − j.
				if (df.img.getRGB(df.posX(a), df.posY(2 * df.hb - j)) == colour)
					base++;
				// Reflects (a, j) across the side edge that runs from the apex toward (−b, b·√3);
				// for example, (0, hb) maps to about (−0.87·hb, hb/2). The casts truncate toward
				// zero.
				int a5 = (int) (-Math.sqrt(3) / 2 * j - a / 2.0), j5 = (int) (j / 2.0 - Math.sqrt(3) / 2 * a);
				if (df.img.getRGB(df.posX(a5), df.posY(j5)) == colour)
					side++;
			}
		// More than half must match, because rounding spoils some edge pixels.
		assertTrue(base * 2 > all && side * 2 > all, base + " and " + side + " of " + all);
	}

	@Test
	void pressAndDragMoveTheTriangle() throws Exception {
		MainFrame mf = started(picture(dir, "p.png", 200, 150));
		FigureFrame ff = mf.ff;
		// Uses the first mouse listener; a press moves the apex to (50, 100).
		ff.getMouseListeners()[0].mousePressed(mouse(ff, MouseEvent.MOUSE_PRESSED, 50, 100));
		assertTrue(triangleAt(mf.df, 50, 100) > 50);
		ff.getMouseMotionListeners()[0].mouseDragged(mouse(ff, MouseEvent.MOUSE_DRAGGED, 150, 60));
		assertTrue(triangleAt(mf.df, 150, 60) > 50);
	}

	@Test
	void keysTurnTheTriangleByTheRotationSpeeds() throws Exception {
		MainFrame mf = started(picture(dir, "p.png", 200, 150));
		FigureFrame ff = mf.ff;
		// A snapshot of the whole unturned display, for comparison after the turns.
		int[] straight = mf.df.img.getRGB(0, 0, mf.df.w, mf.df.h, null, 0, mf.df.w);
		assertEquals(Color.green, apexColour(ff));
		// The turns add up as 0+1=1, +5=6, +5=11, −1=10, −5=5, −5=0, +5=5.
		int[][] steps = { { KeyEvent.VK_RIGHT, 1 }, { KeyEvent.VK_UP, 6 }, { KeyEvent.VK_PAGE_UP, 11 },
				{ KeyEvent.VK_LEFT, 10 }, { KeyEvent.VK_DOWN, 5 }, { KeyEvent.VK_PAGE_DOWN, 0 }, { KeyEvent.VK_UP, 5 } };
		for (int[] step : steps) {
			key(ff, step[0]);
			assertEquals(step[1], ff.angle);
		}
		assertEquals(Color.red, apexColour(ff));
		assertFalse(Arrays.equals(straight, mf.df.img.getRGB(0, 0, mf.df.w, mf.df.h, null, 0, mf.df.w)));
		// Enter sets the angle back to 0, and the display returns pixel for pixel to the snapshot.
		key(ff, KeyEvent.VK_ENTER);
		assertEquals(0, ff.angle);
		assertArrayEquals(straight, mf.df.img.getRGB(0, 0, mf.df.w, mf.df.h, null, 0, mf.df.w));

		mf.setRH.setText("200"); // a turn of 360 or more wraps once
		act(mf, "Reset");
		key(mf.ff, KeyEvent.VK_UP);
		key(mf.ff, KeyEvent.VK_UP);
		// Two UP presses add 200 + 200 = 400, which ends at 40.
		assertEquals(40, mf.ff.angle);
		for (int i = 0; i < 3; i++)
			key(mf.ff, KeyEvent.VK_DOWN);
		// Three DOWN presses from 40 end at −200, so negative turns wrap as well.
		assertEquals(-200, mf.ff.angle);
	}

	@Test
	void sizeChangeRescalesThePicture() throws Exception {
		MainFrame mf = started(picture(dir, "p.png", 200, 150));
		mf.tfR.setText("50");
		// A scale of 50 halves the 200 × 150 picture.
		act(mf, "SizeChange");
		assertEquals(100, mf.ff.img.getWidth());
		assertEquals(75, mf.ff.img.getHeight());
		// Scaled pixel (10, 15) holds exactly the colour of source pixel (20, 30).
		assertEquals(new Color(20, 30, 99).getRGB(), mf.ff.img.getRGB(10, 15));
	}

	@Test
	void resetRemakesTheWindowsFromTheFields() throws Exception {
		MainFrame mf = started(picture(dir, "p.png", 200, 150));
		// Makes the full window first, so there is a big frame whose hiding can be checked.
		act(mf, "MakeFull");
		DisplayFrame oldDf = mf.df;
		BigFrame oldBf = mf.bf;
		mf.setL.setText("20");
		mf.setW.setText("10"); // below one unit: raised to the unit's width
		act(mf, "Reset");
		assertFalse(oldDf.isVisible() || oldBf.isVisible());
		assertNotSame(oldDf, mf.df);
		assertTrue(mf.df.isVisible());
		assertEquals(10, mf.df.b);
		assertEquals(63, mf.dispW);
		// The new display still shows the centre triangle.
		assertTrue(triangleAt(mf.df, 100, 75) > 50);
	}

	@Test
	void makeFullTilesTheUnitOverTheFullWindow() throws Exception {
		MainFrame mf = started(picture(dir, "p.png", 200, 150));
		act(mf, "MakeFull");
		DisplayFrame df = mf.df;
		BufferedImage full = mf.bf.img;
		assertTrue(mf.bf.isVisible());
		assertEquals(800, full.getWidth());
		assertEquals(600, full.getHeight());
		// The unit starts at (w/2 − 3b, h/2 − 3·hb/2) with periods dx = 6b − 3 and dy = 2·hb − 1,
		// so b = 20 gives dx = 117.
		int x0 = df.w / 2 - 3 * df.b, y0 = df.h / 2 - 3 * df.hb / 2, dx = 6 * df.b - 3, dy = 2 * df.hb - 1;
		// Samples every 7th column and 5th row, stopping one period short of the edge so that x +
		// dx and y + dy stay inside the image.
		for (int x = 0; x < 800 - dx; x += 7)
			for (int y = 0; y < 600 - dy; y += 5) {
				assertEquals(df.img.getRGB(x0 + x % dx, y0 + y % dy), full.getRGB(x, y));
				assertEquals(full.getRGB(x, y), full.getRGB(x + dx, y + dy));
			}
	}

	@Test
	void fewerThanFourReflectionsAreRefused() throws Exception {
		MainFrame mf = started(picture(dir, "p.png", 200, 150));
		mf.setN.setText("3");
		act(mf, "Reset");
		for (String command : List.of("MakeFull", "SaveFull", "SaveUnit")) {
			// The refusal opens a modal dialog that blocks its caller until closed, so the command
			// runs on a daemon thread and the test closes the dialog itself.
			Thread t = new Thread(() -> act(mf, command));
			t.setDaemon(true);
			t.start();
			await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					// The dialog's first content component is taken as its JOptionPane.
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					assertTrue(pane.getMessage().toString().contains("[4]"));
					w.dispose();
				}
			t.join(10000);
			assertFalse(t.isAlive());
		}
		// MakeFull was refused, so the full window never appeared.
		assertFalse(mf.bf.isVisible());
	}

	@Test
	void saveFullWritesTheFigureInTheFormatOfItsExtension() throws Exception {
		MainFrame mf = started(picture(dir, "p.png", 200, 150));
		File full = new File(dir, "full.jpg");
		// Saves at the save size bigWS × bigHS, which the asserts below read as 1400 × 1050.
		mf.df.saveBigFrame(mf.bf, mf.bigWS, mf.bigHS, full.getPath());
		// The format is checked by the reader ImageIO picks for the written bytes, not by the file
		// name.
		assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(full)).next().getFormatName());
		BufferedImage saved = ImageIO.read(full);
		assertEquals(1400, saved.getWidth());
		assertEquals(1050, saved.getHeight());

		mf.df.saveBigFrame(mf.bf, 30, 20, new File(dir, "noext").getPath()); // no writer: nothing written
		assertFalse(new File(dir, "noext").exists());
	}

	@Test
	void saveUnitWritesOneUnitOfThePattern() throws Exception {
		MainFrame mf = started(picture(dir, "p.png", 200, 150));
		DisplayFrame df = mf.df;
		File file = new File(dir, "unit.png");
		// Writes the same rectangle the full window tiles: same origin, same periods.
		df.saveUnitFrame(mf.bf, file.getPath());
		BufferedImage unit = ImageIO.read(file);
		int x0 = df.w / 2 - 3 * df.b, y0 = df.h / 2 - 3 * df.hb / 2, dx = 6 * df.b - 3, dy = 2 * df.hb - 1;
		assertEquals(dx, unit.getWidth());
		assertEquals(dy, unit.getHeight());
		assertArrayEquals(df.img.getRGB(x0, y0, dx, dy, null, 0, dx), unit.getRGB(0, 0, dx, dy, null, 0, dx));
	}

	@Test
	void arrowsStepThroughThePicturesOfTheFolder() throws Exception {
		picture(dir, "a.png", 200, 150);
		picture(dir, "c.bmp", 200, 150);
		Files.writeString(new File(dir, "b.txt").toPath(), "no picture");
		// The expected order comes from the same dir.list() with the text file removed, so it
		// matches whatever order the platform returns.
		List<String> pictures = Arrays.stream(dir.list()).filter(n -> !n.endsWith(".txt")).toList();
		Answered mf = new Answered();
		mf.dropped(new File(dir, pictures.get(0)));
		// Stepping past either end stays on the last or first picture, and the text file is
		// skipped.
		String[][] steps = { { ">", pictures.get(1) }, { ">", pictures.get(1) }, { "<", pictures.get(0) },
				{ "<", pictures.get(0) } };
		for (String[] step : steps) {
			act(mf, step[0]);
			assertTrue(mf.ff.getTitle().endsWith(File.separator + step[1]), step[0] + " " + mf.ff.getTitle());
		}
	}

	@Test
	void helpShowsTheHelpText() throws Exception {
		MainFrame mf = start();
		act(mf, "Help");
		assertTrue(mf.hf.isVisible());
		String text = Files.readString(new File("helpKS.txt").toPath());
		await(() -> mf.hf.ta.getText().equals(text));
	}

	@Test
	void droppedPictureLoadsAndBecomesTheCurrentFile() throws Exception {
		File first = picture(dir, "first.png", 200, 150);
		File dropDir = new File(dir, "drop");
		dropDir.mkdir();
		File a = picture(dropDir, "a.png", 120, 100), b = picture(dropDir, "b.png", 160, 120);
		// The dropped file is whichever name list() returns first, so ">" leads to the other one.
		File dropped = new File(dropDir, dropDir.list()[0]), other = dropped.equals(a) ? b : a;
		Answered mf = new Answered();
		mf.loadImageFile(first.getPath());
		mf.dropped(dropped);
		assertTrue(mf.ff.getTitle().endsWith(dropped.getPath()));
		// The apex starts at the centre of the dropped picture.
		assertTrue(triangleAt(mf.df, mf.ff.iw / 2, mf.ff.ih / 2) > 50);
		act(mf, "SaveUnit");
		String root = dropped.getName().replace(".png", "");
		// The unit is saved beside the dropped file, under its name without ".png".
		assertTrue(new File(dropDir, root + "-KS-Unit-1.png").exists());
		act(mf, ">");
		assertTrue(mf.ff.getTitle().endsWith(other.getPath()));
	}

	@Test
	void closingTheOtherWindowsHidesThem() throws Exception {
		MainFrame mf = started(picture(dir, "p.png", 200, 150));
		act(mf, "MakeFull");
		act(mf, "Help");
		for (Frame f : new Frame[] { mf.ff, mf.df, mf.bf, mf.hf }) {
			assertTrue(f.isVisible());
			// Calls each frame's first window listener; the main window must stay visible.
			f.getWindowListeners()[0].windowClosing(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
			assertFalse(f.isVisible());
		}
		assertTrue(mf.isVisible());
	}
}
