import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

//////////////////////////////////////////////////
class MainFrame extends Frame implements ActionListener, ItemListener,
		DropTargetListener {

	DisplayFrame df = null; //display frame

	FigureFrame ff; //figure frame

	BigFrame bf; // big frame(for magnified-diplay of df)

	HelpFrame hf; //Help Menu frame

	int w, h, lenEdge, depth, dispW, dispH, bigW, bigH, bigWS, bigHS, lenW,
			lenH, rotH, rotL;

	boolean flag = true;

	boolean flagA = false, flagL = false;

	int angle = 0;

	TextField // quoted are initial values
	setW, // Width (of image size) 300
			setH, // height (ditto) 300
			setL, // Edge Length (of unit) 40
			setN, // No. of reflected Figure Depth 12
			setWB, // Full Figure Width 800
			setHB, // Full Figure Height 600
			setWBS, // Save Full Figure Width 1400
			setHBS, // Save Full Figure Height 1050
			setRH, // Rotating speed when rotation is high 5
			setRL, // Rotating speed when rotation is low 1
			setF;
	Button button, buttonL, buttonB, buttonSU, buttonSF, buttonH,
			btnL, btnR, btnSC; // SizeChange

	String pictFile;

	public int initFigWidth = 800;
	public String sinitFigWidth;
	public TextField tfR;
	public int initRatio = 100;
	public String sRatio;

	// Load Pictures from FileDialog
	private String dirLoad = "";
	private String dirBSave = "";
	private String dirUSave = "";
	private String[] fileList;
	private String fileLoadName;
	private String fileLoadExt;
	private int posFile;
	private int maxFile;
	private FileDialog fd = null;

	private int nBSave = 0;
	private int nUSave = 0;

	private TextField tfSB;
	private String addStringB;
	private String addNameB;

	private TextField tfSU;
	private String addStringU;
	private String addNameU;

	//////////////////////////////////////////////////////////
	MainFrame(int w, int h) {
		super("*** Kaleidoscope(KaleidoS_App_V.3.1) ***");

		ff = new FigureFrame(this); //FigureFrame initial-setting

		String sw, sh, sLenEdge, sDepth, sBigW, sBigH, sBigWS, sBigHS, srotH, srotL;

		//////// load initial-data from data-file 'initKS.dat'. ///////////
		try {
			// The file is read line by line in a fixed order: figure width, then the ten numeric
			// fields, then the Full and Unit name strings. Reordering lines in initKS.dat shifts
			// every value.
			BufferedReader br = new BufferedReader(new FileReader("initKS.dat"));
			sinitFigWidth = br.readLine();

			sw          = br.readLine();// 300 Width (of image size)
			sh          = br.readLine();// height (ditto)
			sLenEdge    = br.readLine();// 40 Edge Length (of unit)
			sDepth      = br.readLine();// 12 No. of reflected Figure Depth
			sBigW       = br.readLine();// 800 Full Figure Width
			sBigH       = br.readLine();// 600 Full Figure Height
			sBigWS      = br.readLine();// 1400 for saving (big figure)
			sBigHS      = br.readLine();// 1050 for saving (big figure)
			srotH       = br.readLine();// 5 Rotating Speed when Rot is higer
			srotL       = br.readLine();// 1 Rotating Speed when Rot is lower 

			addStringB  = br.readLine();// for Full file name
			addStringU  = br.readLine();// for Unit file name
			br.close();
			
		} catch (IOException e) {
			sinitFigWidth = "" + initFigWidth;
			sw          = "300";  // Width (of image size)
			sh          = "300";  // height (ditto)
			sLenEdge    = "40";   // Edge Length (of unit)
			sDepth      = "12";   // No. of reflected Figure Depth 
			sBigW       = "800";  // Full Figure Width
			sBigH       = "600";  // Full Figure Height
			sBigWS      = "1400"; // for saving (big figure)
			sBigHS      = "1050"; // for saving (big figure)
			srotH       = "5";    // Rotating speed when Rot is higer
			srotL       = "1";    // Rotating Speed when Rot is lower

			addStringB  = "-KaleidoScope-";// Add string( for file name (Full))
			addStringU  = "-KS-Unit-";     // Add string( for file name (Unit))
			
		} // catch
		// width above which a loaded picture is shrunk
		initFigWidth = (new Double(sinitFigWidth)).intValue();

		Panel p = new Panel(); 
		p.setLayout(new FlowLayout()); 
		p.add(new Label("Figure size", Label.RIGHT)); // Label
		
		sRatio = "" + initRatio;
		p.add(tfR = new TextField(sRatio, 4));
		p.add(new Label("%", Label.LEFT));
		btnSC = new Button("SizeChange");
		tfR.setEditable(true); 
		p.add(btnSC);
		btnSC.addActionListener(this);

		// Panel p1
		Panel p1 = new Panel();
		p1.setLayout(new GridLayout(6, 2));
		p1.add(new Label("Width ", Label.RIGHT)); // Label
		p1.add(setW = new TextField(sw, 5));
		p1.add(new Label("Height", Label.RIGHT)); // Label
		p1.add(setH = new TextField(sh, 5));
		p1.add(new Label("Edge length ", Label.RIGHT)); // Label
		p1.add(setL = new TextField(sLenEdge, 5));
		p1.add(new Label("No. of Reflect", Label.RIGHT)); // Label
		p1.add(setN = new TextField(sDepth, 5));
		p1.add(new Label("Rot. speed Hi", Label.RIGHT)); // Label 
		p1.add(setRH = new TextField(srotH, 5));
		p1.add(new Label("Add name F  ", Label.RIGHT)); // Label ok
		tfSB = new TextField(addStringB, 4);
		tfSB.setEditable(true);
		p1.add(tfSB);
		
		// Panel p2
		Panel p2 = new Panel();
		p2.setLayout(new GridLayout(6, 2));
		p2.add(new Label("Disp Full width ", Label.RIGHT)); // Label
		p2.add(setWB = new TextField(sBigW, 5));
		p2.add(new Label("Disp Full height", Label.RIGHT)); // Label
		p2.add(setHB = new TextField(sBigH, 5));
		p2.add(new Label("SaveFull width ", Label.RIGHT)); // Label
		p2.add(setWBS = new TextField(sBigWS, 5));
		p2.add(new Label("SaveFull height", Label.RIGHT)); // Label
		p2.add(setHBS = new TextField(sBigHS, 5));
		p2.add(new Label("Rot. speed Lo ", Label.RIGHT)); // Label ok
		p2.add(setRL = new TextField(srotL, 5));
		
		p2.add(new Label("Add name U ", Label.RIGHT)); // Label 
		tfSU = new TextField(addStringU, 4);
		tfSU.setEditable(true);
		p2.add(tfSU);

		// Panel p22
		Panel p22 = new Panel();
		p22.setLayout(new GridLayout(1, 2));
		p22.add(p1);
		p22.add(p2);

		// Panel p3
		Panel p3 = new Panel();
		p3.setLayout(new FlowLayout());
		p3.add(btnL = new Button("<"));
		btnL.addActionListener(this);
		p3.add(btnR = new Button(">"));
		btnR.addActionListener(this);

		// Panel p4
		Panel p4 = new Panel();
		p4.setLayout(new FlowLayout());
		p4.add(button = new Button("Reset"));
		button.addActionListener(this);
		p4.add(buttonL = new Button("LoadPicture"));
		buttonL.addActionListener(this);
		p4.add(buttonB = new Button("MakeFull"));
		buttonB.addActionListener(this);
		p4.add(buttonSF = new Button("SaveFull"));
		buttonSF.addActionListener(this);
		p4.add(buttonSU = new Button("SaveUnit"));
		buttonSU.addActionListener(this);
		p4.add(buttonH = new Button("Help"));
		buttonH.addActionListener(this);

		// Panel p5
		Panel p5 = new Panel();
		p5.setLayout(new GridLayout(2, 1));
		p5.add(p3);
		p5.add(p4);

		//
		Panel p6 = new Panel();
		p6.setLayout(new BorderLayout()); // BorderLayout
		p6.add(p, BorderLayout.NORTH);
		p6.add(p22, BorderLayout.CENTER);
		p6.add(p5, BorderLayout.SOUTH);

		add(p6);

		setSize(w, h); // MainFrame size
		setLocation(10, 10); // MainFrame location
		setBackground(Color.white);
		setVisible(true);

		// Closing the window exits the whole program, not just this frame.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
				System.exit(0);
			}

			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
		
		// For Load from Drag & Drop //////

		new DropTarget(this, this);
		
		/////////////////
	}// Constructor

	///////////////////////////////////////
	void set() {
		// Each field is parsed as a Double and truncated, so "40.7" gives 40; text that is not a
		// number throws NumberFormatException out of set().
		dispW = (new Double(setW.getText())).intValue(); // display Width
		dispH = (new Double(setH.getText())).intValue(); // display Height
		bigW = (new Double(setWB.getText())).intValue(); // full Width
		bigH = (new Double(setHB.getText())).intValue(); // full height
		bigWS = (new Double(setWBS.getText())).intValue();// full Width(save)
		bigHS = (new Double(setHBS.getText())).intValue();// full height(save)
		lenEdge = (new Double(setL.getText())).intValue(); // Length of edge
		depth = (new Double(setN.getText())).intValue(); // No.of figure(depth)
		rotH = (new Double(setRH.getText())).intValue(); // speed of rotation(High)
		rotL = (new Double(setRL.getText())).intValue(); // speed of rotation(Low)

		flag = true;

		df = new DisplayFrame("     万華鏡  KaleidoS_App_V3.1");
		bf = new BigFrame();
		double scale = 1.05;
		bf.setSize(bigW, bigH);

		// The unit is sized from three edge lengths with 5% margin. For lenEdge 40: lenW =
		// (int)(3*40*1.05) = 126 and lenH = (int)(3*40*0.866*1.05) = 109.
		lenW = (int) (3.0 * lenEdge * scale);
		lenH = (int) (3.0 * lenEdge * Math.sqrt(3.0) / 2.0 * scale);
		// The display area never drops below one unit, so a small Width or Height is raised to
		// lenW or lenH.
		if (dispW < lenW)
			dispW = lenW;
		if (dispH < lenH)
			dispH = lenH;
		// The window is 100 pixels larger than the display area in each direction.
		df.setSize(dispW + 100, dispH + 100);
		setLocation(10, 10);
		df.setDataM(ff, depth, flag);// set data(depth, flag) to df
		ff.setData(df, lenEdge, rotH, rotL);
	}

	public void itemStateChanged(ItemEvent ie) {
	}

	//////////////////////////////////////
	public void actionPerformed(ActionEvent ae) {
		// Commands are the button labels, so a renamed button needs the matching string here.
		String sAct = ae.getActionCommand(); 
		if (sAct.equals("Reset")) {
			df.dispose();
			bf.dispose();
			set();
			if (flagL) { 
				ff.initdf(); 
				df.setVisible(true);
			}
			repaint();
		} else if (sAct.equals("MakeFull")) {
			// Full and unit images are refused when the reflection depth is below 4. Otherwise
			// they run only after a picture has loaded.
			if( depth < 4 )
				JOptionPane.showMessageDialog( null,
				"全面画像及びユニット画像を作成するには反射回数：[No. of Reflect] を[4]以上に設定して下さい");
			else
				if (df.img != null) { //only when loaded
					bf.setVisible(true);
					df.drawBigFrame(bf); 
				}	
		} else if (sAct.equals("LoadPicture")) { // then FileDialog opend
			String fileName = getLoadFileName("画像ファイル入力用"); //
			if (fileName != null)
				loadImageFile(fileName);	
		} else if (sAct.equals("SizeChange")) {
				if (ff.img0 != null) {
					// The ratio is read as an integer percentage. It applies only once a figure
					// image exists.
					ff.resizeImage(Integer.parseInt(tfR.getText())); //tfRATIO
					ff.showFig();
					setVisible(true);
				}
		} else if (sAct.equals("SaveUnit")) {   
			if( depth < 4 )
				JOptionPane.showMessageDialog( null,
				"全面画像及びユニット画像を作成するには反射回数：[No. of Reflect] を[4]以上に設定して下さい");
			else
				if (df.img != null) {
					addNameU = tfSU.getText();// get add-name for unit file
					saveUnitImage();  
				}
		} else if (sAct.equals("SaveFull")) { 
			if( depth < 4 )
				JOptionPane.showMessageDialog( null,
				"全面画像及びユニット画像を作成するには反射回数：[No. of Reflect] を[4]以上に設定して下さい");
			else
				if (df.img != null) { 
					addNameB = tfSB.getText();// get add-name for full file
					saveBigImage(bigWS, bigHS); // save the-file 
					}
		} else if (sAct.equals("<")) { 	
			bwdStep(); 		
		} else if (sAct.equals(">")) { 
			fwdStep(); 
		} else if (sAct.equals("Help")) {
			hf = new HelpFrame("Help Window", 500, 800);
			hf.writeHelp();
		} // Help
	} // end of actionPerformed();

	// methods for File-Load ---------------------------------------------
	void loadImageFile(String filename) {
		if (ff.loadImageFile(filename)) {
			// flagL records that at least one picture has loaded. Reset shows the display frame
			// again only after that.
			flagL = true;
			ff.initdf();
			df.setVisible(true);
			// Save counters restart at zero for every newly loaded picture.
			nBSave = 0;// save-number for full file
			nUSave = 0;// save-number for unit file
		}
	}

	String getLoadFileName(String title) {
		//(FileDialog.LOAD)for loading to main-Frame
		fd = new FileDialog(this, title, FileDialog.LOAD); //call FileDialog
		if (fd != null) {
			if (!dirLoad.equals("")) {
				fd.setDirectory(dirLoad);  // displayed directory
			}
		}
		fd.setVisible(true);
		String fileName = fd.getFile();
		if (fileName == null) {
			fd.dispose();
			return null;
		}
		fileLoadName = fileName; // File-Name
		dirLoad = fd.getDirectory(); // Load-Direstory
		if (dirBSave == null) { // if let dirBSave blank,
			dirBSave = dirLoad; // let it have the same directory with dirLoad
		}
		if (dirUSave == null) { // if let dirUSave blank
			dirUSave = dirLoad; // let it have the same directory with dirLoad
		}

		String pfile = dirLoad + fileLoadName;
		// file list of the directory, used for stepping with "<" and ">"
		makeFileList(dirLoad, fileLoadName);
		// Pictures chosen in the dialog always get "jpg" as the save extension. Dropped files use
		// their own suffix instead.
		fileLoadExt = "jpg";
		fd.dispose();

		return pfile;
	}

	///////////////////////////
	protected String getSuffix(String s) {
		int i = s.lastIndexOf('.');
		if (i > 0 && i < s.length() - 1)
			return s.substring(i + 1).toLowerCase();

		return "";
	}

	/**
	 * Records the directory listing and the loaded file's index in it, for stepping with "<" and
	 * ">". If the name is not found, posFile keeps its previous value.
	 */
	void makeFileList(String dirLoad, String fileLoadName) { 
		File ls = new File(dirLoad);
		fileList = ls.list();
		maxFile = fileList.length;
		for (int i = 0; i < maxFile; i++) {
			if (fileLoadName.equals(fileList[i])) {
				posFile = i;
				break;
			}
		}
	}

	void saveBigImage(int bw, int bh) {// bw: big width, bh: big height
		String fileName = getSaveBFileName("画像保存(Jpg, jpeg, bmp, png, gif)",
				makeSaveName(fileLoadName, addNameB, ++nBSave, fileLoadExt));
		df.saveBigFrame(bf, bw, bh, fileName);
	}

	void saveUnitImage() {
		String fileName = getSaveUFileName("画像保存(Jpg, jpeg, bmp, png, gif)",
				makeSaveName(fileLoadName, addNameU, ++nUSave, fileLoadExt));
		df.saveUnitFrame(bf, fileName);
	}

	/**
	 * Builds the suggested save name from the loaded file's root, the add-name, a counter and an
	 * extension. For "photo.png", "-KS-Unit-", 3, "jpg" it gives "photo-KS-Unit-3.jpg".
	 */
	String makeSaveName(String pf, String add, int n, String ext) { 
		int posd = pf.lastIndexOf('.');
		String fileLoadNameRoot = pf.substring(0, posd);
		return fileLoadNameRoot + add + n + "." + ext;
	}

	String getSaveBFileName(String title, String name) { 
		// (FileDialog.SAVE)for saving from main-Frame
		fd = new FileDialog(this, title, FileDialog.SAVE);// call FileDialog
		if (fd != null) {
			// An empty save directory falls back to the current load directory.
			if (dirBSave.equals("")) {
				fd.setDirectory(dirLoad);
			} else {
				fd.setDirectory(dirBSave);
			}
		}

		fd.setFile(name); // suggested file name

		fd.setVisible(true);
		String fileName = fd.getFile(); 
		// A cancelled dialog returns null.
		if (fileName == null) {
			fd.dispose();
			return null;
		}
		// A name typed without an extension gets ".jpg" appended.
		if (fileName.lastIndexOf('.') < 0) { // No extension
			fileName = fileName + ".jpg"; // then, .jpg
		}
		dirBSave = fd.getDirectory(); 
		String pfile = dirBSave + fileName;
		fd.dispose();

		return pfile;

	}

	String getSaveUFileName(String title, String name) {
		// (FileDialog.SAVE)for saving from main-Frame
		fd = new FileDialog(this, title, FileDialog.SAVE);
		if (fd != null) { 
			if (dirUSave.equals("")) {
				fd.setDirectory(dirLoad);
			} else {
				fd.setDirectory(dirUSave);
			}
		}
		fd.setFile(name);
		fd.setVisible(true);
		String fileName = fd.getFile(); 
		if (fileName == null) {
			fd.dispose();
			return null;
		}
		if (fileName.lastIndexOf('.') < 0) { 
			fileName = fileName + ".jpg"; 
		}
		dirUSave = fd.getDirectory(); 
		String pfile = dirUSave + fileName;
		fd.dispose();
		return pfile; 
	}

	/**
	 * Moves to the next image file in directory order, skipping other entries. If no image
	 * follows, nothing changes.
	 */
	void fwdStep() {
		int pos = posFile;
		while (++pos < maxFile) {
			if (!checkExt(pos))
				break;
		}
		if (pos >= maxFile)
			return;

		posFile = pos;
		fileLoadName = fileList[posFile];
		loadImageFile(dirLoad + fileLoadName);
	}

	/**
	 * Moves to the previous image file in directory order. If none comes before, nothing changes.
	 */
	void bwdStep() {
		int pos = posFile;
		while (--pos >= 0) {
			if (!checkExt(pos))
				break;
		}
		if (pos < 0)
			return;

		posFile = pos;
		fileLoadName = fileList[posFile];
		loadImageFile(dirLoad + fileLoadName);
	}

	/**
	 * Returns false for an image extension (jpeg, jpg, bmp, png, gif, in any case) and true for
	 * anything else, so the stepping loops keep moving while this is true.
	 */
	boolean checkExt(int p) {
		int dp = fileList[p].lastIndexOf('.');
		String ext = fileList[p].substring(dp + 1);
		if (ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg")
				|| ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("png")
				|| ext.equalsIgnoreCase("gif"))
			return false;
		else
			return true;
	}

	/**
	 * Drags are accepted as copies, so the source keeps its file.
	 */
	public void dragEnter(DropTargetDragEvent event) {
		event.acceptDrag(DnDConstants.ACTION_COPY);
	}

	public void dragExit(DropTargetEvent event) {
	}

	public void dragOver(DropTargetDragEvent event) {
	}

	public void drop(DropTargetDropEvent event) {
		try {
			Transferable tr = event.getTransferable();
			if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				event.acceptDrop(DnDConstants.ACTION_COPY);

				List fileList = (List) tr
						.getTransferData(DataFlavor.javaFileListFlavor);
				// Only the first dropped file is used.
				String pfe = ((File) fileList.get(0)).getAbsolutePath();
				// The picture is loaded before the name fields are updated from the dropped path.
				loadImageFile(pfe);
				int dp = pfe.lastIndexOf(File.separatorChar);
				if (dp > 0) {
					fileLoadName = pfe.substring(dp + 1);
					dirLoad = pfe.substring(0, dp + 1);
					makeFileList(dirLoad, fileLoadName);
					fileLoadExt = getSuffix(fileLoadName);
					nBSave = 0;
					nUSave = 0;
				}
				event.dropComplete(true);
			}
		} catch (Exception e) {
			event.dropComplete(false);
		}

	}

	public void dropActionChanged(DropTargetDragEvent event) {
	}
}// end of class MainFrame
