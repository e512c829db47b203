/**
 * Creates the 400-by-300 MainFrame, keeps it in mf, then calls set.
 */
public class KaleidoS_App {

	private static final int frameWidth = 400, frameHeight = 300;
	public static MainFrame mf;

	public static void main(String[] args) {

		mf = new MainFrame(frameWidth, frameHeight);
		mf.set();
	}
}
