/*
 * Drives the unit-tiling program's main window through its action listener and checks that a
 * loaded or dropped unit picture is repeated across the full window and into saved files. Units
 * come from unit(), whose pixel colours give their own coordinates, so assertTiled can check every
 * pixel against x % w0 and y % h0. Answered replaces the load dialog with a set path and the save
 * dialog with the suggested name in the dropped file's folder, and Drop hands one file to the drop
 * handler. Frames are hidden after each test, and initUF.dat exists only inside the test that
 * reads it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class unit2fullTest {
	/**
	 * Each test gets its own fresh folder.
	 */
	@TempDir
	File dir;

	/** Pixel (x, y) is rgb(x, y, 99), so a tiled pixel tells where in the unit it came from. */
	static File unit(File dir, String name, int w, int h) throws Exception {
		// Color rejects values above 255, so w and h must be at most 256; for example, pixel (12,
		// 7) is rgb(12, 7, 99).
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, new Color(x, y, 99).getRGB());
		File f = new File(dir, name);
		ImageIO.write(img, name.substring(name.lastIndexOf('.') + 1), f);
		return f;
	}

	static mainFrame start() {
		unit2full.main(new String[0]);
		return unit2full.mf;
	}

	static void act(mainFrame mf, String command) {
		mf.actionPerformed(new ActionEvent(mf, ActionEvent.ACTION_PERFORMED, command));
	}

	/** Asserts that each pixel of a w x h image repeats the w0 x h0 unit made by unit(). */
	static void assertTiled(int[] pixels, int w, int h, int w0, int h0) {
		// Pixels are in row order at index y·w + x. With a 30 × 20 unit in a 300-wide image, (35,
		// 22) sits at index 6635 and must be rgb(5, 2, 99).
		assertEquals(w * h, pixels.length);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				assertEquals(new Color(x % w0, y % h0, 99).getRGB(), pixels[y * w + x]);
	}

	static int[] pixels(Image img) throws InterruptedException {
		// A width and height of −1 grab the whole image, and forceRGB yields default ARGB ints, so
		// any Image can be read, not just a BufferedImage.
		PixelGrabber grabber = new PixelGrabber(img, 0, 0, -1, -1, true);
		assertTrue(grabber.grabPixels());
		return (int[]) grabber.getPixels();
	}

	/** The main window with its dialogs answered: the load dialog by a path, the save dialog by the suggested name. */
	static class Answered extends mainFrame {
		/**
		 * The path the load dialog answers with; it must be set before LoadUnit.
		 */
		String load;
		File folder;

		Answered() {
			super(350, 165);
			set();
		}

		void dropped(File file) {
			folder = file.getParentFile();
			drop(new Drop(this, file));
		}

		/**
		 * The prompt is ignored.
		 */
		String getLoadFileName(String s) {
			return load;
		}

		/**
		 * A suggested name such as "u-万華鏡-1.png" lands in the dropped file's folder.
		 */
		String getSaveFileName(String s, String f) {
			return new File(folder, f).getPath();
		}
	}

	/** One file dropped from the desktop. */
	static class Drop extends DropTargetDropEvent implements Transferable {
		final File file;

		Drop(Component target, File file) {
			super(target.getDropTarget().getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY,
					DnDConstants.ACTION_COPY);
			this.file = file;
		}

		public Transferable getTransferable() {
			return this;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { DataFlavor.javaFileListFlavor };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.javaFileListFlavor.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) {
			return List.of(file);
		}

		public void acceptDrop(int action) {
		}

		public void dropComplete(boolean success) {
			assertTrue(success);
		}
	}

	@AfterEach
	void hideWindows() {
		for (Frame f : Frame.getFrames())
			f.setVisible(false);
	}

	@Test
	void startTakesInitUFdatOrTheBuiltInValues() throws Exception {
		File dat = new File("initUF.dat");
		// The built-in values show only when no initUF.dat exists in the working directory.
		assertFalse(dat.exists(), "no initUF.dat in 002_part while testing");
		mainFrame mf = start();
		assertTrue(mf.isVisible());
		assertEquals("800", mf.tfullW.getText());
		assertEquals("-万華鏡-", mf.tfS.getText());
		assertEquals(600, mf.ff.h);

		// Three lines, which the asserts below read back as save and full sizes and as the name
		// suffix.
		Files.write(dat.toPath(), List.of("640", "480", "-U-"));
		try {
			mf = start();
			assertEquals("640", mf.tsaveW.getText());
			assertEquals("480", mf.tfullH.getText());
			assertEquals("-U-", mf.tfS.getText());
			assertEquals(640, mf.ff.w);
		} finally {
			dat.delete();
		}
	}

	@Test
	void loadUnitShowsItAndTilesTheFullWindow() throws Exception {
		Answered mf = new Answered();
		mf.load = unit(dir, "u.png", 30, 20).getPath();
		act(mf, "LoadUnit");
		assertTrue(mf.uf.isVisible() && mf.ff.isVisible());
		assertEquals(30, mf.uf.w);
		assertEquals(20, mf.uf.h);
		assertTiled(pixels(mf.ff.img), 800, 600, 30, 20);

		// Files.writeString returns the path of a ".png" file that holds text, which must leave
		// the unit and the tiling unchanged.
		mf.load = Files.writeString(new File(dir, "no.png").toPath(), "no picture").toString();
		act(mf, "LoadUnit");
		assertEquals(30, mf.uf.w);
		assertTiled(pixels(mf.ff.img), 800, 600, 30, 20);
	}

	@Test
	void drawFullTakesTheSizesNowInTheFields() throws Exception {
		Answered mf = new Answered();
		mf.load = unit(dir, "u.png", 30, 20).getPath();
		act(mf, "LoadUnit");
		// The sizes are read from the fields at the time of DrawFull.
		mf.tfullW.setText("300");
		mf.tfullH.setText("200");
		act(mf, "DrawFull");
		assertTiled(pixels(mf.ff.img), 300, 200, 30, 20);
	}

	@Test
	void saveFullWritesTheFigureAtTheSaveSizeUnderTheSuggestedName() throws Exception {
		Answered mf = new Answered();
		mf.dropped(unit(dir, "u.png", 30, 20));
		mf.tsaveW.setText("95");
		mf.tsaveH.setText("50");
		// Saving twice gives the numbers 1 and 2 after the suffix from tfS.
		act(mf, "SaveFull");
		act(mf, "SaveFull");
		BufferedImage saved = ImageIO.read(new File(dir, "u-万華鏡-1.png"));
		assertTiled(saved.getRGB(0, 0, 95, 50, null, 0, 95), 95, 50, 30, 20);
		assertTrue(new File(dir, "u-万華鏡-2.png").exists());

		mf.ff.makeFullFile(new File(dir, "full.jpg").getPath());
		// makeFullFile also writes at the save width of 95.
		assertEquals(95, ImageIO.read(new File(dir, "full.jpg")).getWidth());
	}

	@Test
	void arrowsStepThroughTheUnitsOfTheFolder() throws Exception {
		unit(dir, "a.png", 30, 20);
		unit(dir, "c.gif", 40, 10);
		Files.writeString(new File(dir, "b.txt").toPath(), "no picture");
		// The expected order comes from the same dir.list() with the text file removed.
		List<String> units = Arrays.stream(dir.list()).filter(n -> !n.endsWith(".txt")).toList();
		Answered mf = new Answered();
		mf.dropped(new File(dir, units.get(0)));
		String[][] steps = { { ">", units.get(1) }, { ">", units.get(1) }, { "<", units.get(0) }, { "<", units.get(0) } };
		for (String[] step : steps) {
			act(mf, step[0]);
			assertTrue(mf.uf.getTitle().endsWith(File.separator + step[1]), step[0] + " " + mf.uf.getTitle());
		}
		// After stepping, the full window's unit width matches the unit shown.
		assertEquals(mf.uf.w, mf.ff.wU);
	}

	@Test
	void droppedUnitIsDrawnAndBecomesTheCurrentFile() throws Exception {
		File a = unit(dir, "a.png", 30, 20), b = unit(dir, "b.png", 25, 15);
		// The dropped file is whichever name list() returns first, so ">" leads to the other unit.
		File dropped = new File(dir, dir.list()[0]), other = dropped.equals(a) ? b : a;
		Answered mf = new Answered();
		mf.dropped(dropped);
		assertTrue(mf.uf.isVisible() && mf.ff.isVisible());
		assertTiled(pixels(mf.ff.img), 800, 600, mf.uf.w, mf.uf.h);
		act(mf, "SaveFull");
		// The full picture is saved beside the unit, with ".png" replaced by the suffix and a
		// number.
		assertTrue(new File(dir, dropped.getName().replace(".png", "-万華鏡-1.png")).exists());
		act(mf, ">");
		assertTrue(mf.uf.getTitle().endsWith(other.getPath()));
	}

	@Test
	void closingTheOtherWindowsHidesThem() throws Exception {
		Answered mf = new Answered();
		mf.load = unit(dir, "u.png", 30, 20).getPath();
		act(mf, "LoadUnit");
		for (Frame f : new Frame[] { mf.uf, mf.ff }) {
			f.getWindowListeners()[0].windowClosing(new WindowEvent(f, WindowEvent.WINDOW_CLOSING));
			assertFalse(f.isVisible());
		}
		assertTrue(mf.isVisible());
	}
}
