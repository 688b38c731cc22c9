/*
 * Runs the Swing open and save dialogs for bankstick data and sends the chosen path to the
 * matching reader or writer. The public showOpenDialog, showSaveDialog, openPbxFile and
 * SavePbxFile methods store the picked path in filepath, and the private Open/Save helpers read
 * that field, so they must run only after it is set. One JFileChooser is shared, so filters added
 * by earlier calls stay choosable later. Sysex files go through Translator to and from a
 * BankstickContainer, and each I/O failure shows a warning dialog and disposes the frame.
 */
package org.cyvelio.fileio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.cyvelio.emu.BankstickContainer;
import org.cyvelio.emu.SysexFileContainer;
import org.cyvelio.utils.Translator;

public class FileHandler extends JFrame {

    /**
     * Shared by every dialog here; setFileFilter adds each filter to its choosable list, so that
     * list grows across calls.
     */
    final JFileChooser fc = new JFileChooser();
    final BankstickFileFilter rbsFilter = new BankstickFileFilter();
    final SyxFileFilter syxFilter = new SyxFileFilter();
    final AllFileFilter allFilter = new AllFileFilter();
    final PbxFileFilter pbxFilter = new PbxFileFilter();
    // User specified file path
    private String filepath;

    // Save rbs file
    private void SaveRbsFile(BankstickContainer bankstick) {
	// Reads filepath, so showSaveDialog must set it first; the chooser settings made here only
	// affect later dialogs.
	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	fc.setFileFilter(rbsFilter);
	RbsOutput save = new RbsOutput();
	try {
	    save.saveFile(bankstick, filepath);
	    System.out.println("File Saved");
	} catch (IOException e) {
	    showWarningDialog("Unable to save file");
	    System.out.println("IO Error");
	}
	// Runs on success and failure alike, closing this frame once the save attempt is over.
	dispose();
    }

    // Save syx file
    private void SaveSyxFile(BankstickContainer bankstick, int id, int device_id) {
	// Converts to sysex form using id and device_id before writing; showSaveDialog has already
	// added the .syx suffix if it was needed.
	SysexFileContainer sysex = Translator.BankstickToSysex(bankstick, id, device_id);
	fc.setFileFilter(syxFilter);
	SyxOutput save = new SyxOutput();
	try {
	    save.writeFile(sysex, filepath);
	    System.out.println("File Saved");
	} catch (IOException e) {
	    showWarningDialog("Unable to save file");
	    System.out.println("IO Error");
	}
	dispose();
    }

    public void SavePbxFile(BankstickContainer bankstick[], int bankstick_count) {
	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	boolean isPbx = false;
	fc.setFileFilter(pbxFilter);
	// Returns at once on cancel, so filepath keeps whatever an earlier dialog stored.
	int returnVal = fc.showSaveDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File file = fc.getSelectedFile();
	    filepath = file.getAbsolutePath();
	} else {
	    // Dialog cancelled, nothing to save
	    return;
	}
	// A path already ending in pbx, in any case, is kept. Otherwise .pbx is appended, e.g. song
	// becomes song.pbx.
	isPbx = filepath.toLowerCase().endsWith("pbx");
	if (!isPbx) {
	    filepath = filepath + ".pbx";
	}
	PbxOutput save = new PbxOutput();
	try {
	    // Writes bankstick_count images, so the array must hold at least that many entries.
	    save.saveFile(bankstick, filepath, bankstick_count);
	    System.out.println("File Saved");
	} catch (IOException e) {
	    showWarningDialog("Unable to save file");
	    System.out.println("IO Error");
	}
	dispose();
    }

    // Open a Bankstick file
    private BankstickContainer OpenRbsFile() {
	// Stays null if reading fails, so showOpenDialog can hand back null for an unreadable .rbs
	// file.
	BankstickContainer bankstick = null;
	RbsInput dataIn = new RbsInput();
	try {
	    bankstick = dataIn.openFile(filepath);
	    System.out.println("File Loaded");
	} catch (FileNotFoundException e) {
	    showWarningDialog("File not found");
	    System.out.println("No File");
	    dispose();
	} catch (IOException e) {
	    showWarningDialog("Unable to open file");
	    System.out.println("IO Error");
	    dispose();
	}
	return bankstick;
    }

    /**
     * Loads a 32768-byte bankstick image straight from the given path, with no dialog and without
     * touching filepath; returns null on failure.
     */
    public BankstickContainer OpenTemplate(String template) {
	BankstickContainer bankstick = null;
	RbsInput dataIn = new RbsInput();
	try {
	    bankstick = dataIn.openFile(template);
	    System.out.println("File Loaded");
	} catch (FileNotFoundException e) {
	    showWarningDialog("File not found");
	    System.out.println("No File");
	    dispose();
	} catch (IOException e) {
	    showWarningDialog("Unable to open file");
	    System.out.println("IO Error");
	    dispose();
	}
	return bankstick;
    }

    // Open a Sysex file
    private BankstickContainer OpenSyxFile() {
	// Unlike OpenRbsFile, a failed read returns this empty container rather than null.
	BankstickContainer bankstick = new BankstickContainer();
	fc.setFileFilter(syxFilter);
	SyxInput dataIn = new SyxInput();
	try {
	    SysexFileContainer sysexData = dataIn.openFile(filepath);
	    bankstick = Translator.SysexToBankstick(sysexData);
	    System.out.println("File Loaded");
	} catch (FileNotFoundException e) {
	    showWarningDialog("File not found");
	    System.out.println("No File");
	    dispose();
	} catch (IOException e) {
	    showWarningDialog("Unable to open file");
	    System.out.println("IO Error");
	    dispose();
	}
	return bankstick;
    }

    //Import a pbx file
    public BankstickContainer[] openPbxFile() {
	fc.setFileFilter(pbxFilter);
	// Null is returned when the dialog is cancelled or reading fails.
	BankstickContainer[] bankstick = null;
	int returnVal = fc.showOpenDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File file = fc.getSelectedFile();
	    filepath = file.getAbsolutePath();

	    PbxInput dataIn = new PbxInput();
	    try {
		bankstick = dataIn.openFile(filepath);
		System.out.println("File Loaded");
	    } catch (FileNotFoundException e) {
		showWarningDialog("File not found");
		System.out.println("No File");
		dispose();
	    } catch (IOException e) {
		showWarningDialog("Unable to open file");
		System.out.println("IO Error");
		dispose();
	    }
	}
	return bankstick;
    }

    // Open a file
    public BankstickContainer showOpenDialog() {
	// Returned empty on cancel, or when the path ends in neither rbs nor syx (in any case, as the
	// filters take them).
	BankstickContainer bankstick = new BankstickContainer();
	// The three calls make all three filters choosable; the last, allFilter, is the one shown
	// first.
	fc.setFileFilter(syxFilter);
	fc.setFileFilter(rbsFilter);
	fc.setFileFilter(allFilter);
	int returnVal = fc.showOpenDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File file = fc.getSelectedFile();
	    filepath = file.getAbsolutePath();
	    // The format follows the path suffix, not the selected filter: for example, song.RBS opens
	    // as a bankstick image.
	    if (filepath.toLowerCase().endsWith("rbs")) {
		bankstick = OpenRbsFile();
	    } else if (filepath.toLowerCase().endsWith("syx")) {
		bankstick = OpenSyxFile();
	    }
	}
	return bankstick;
    }

    // Save a file
    public void showSaveDialog(BankstickContainer bankstick, int id, int device_id) {
	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
	boolean isRbs = false;
	boolean isSyx = false;
	fc.setFileFilter(syxFilter);
	fc.setFileFilter(rbsFilter);
	int returnVal = fc.showSaveDialog(this);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	    File file = fc.getSelectedFile();
	    filepath = file.getAbsolutePath();
	} else {
	    // Dialog cancelled, nothing to save
	    return;
	}
	isSyx = filepath.toLowerCase().endsWith("syx");
	isRbs = filepath.toLowerCase().endsWith("rbs");
	// The chosen filter, not the typed name, picks the format: with any filter other than
	// syxFilter the file is saved as .rbs, and typing patch with the syx filter saves patch.syx.
	if (fc.getFileFilter() == syxFilter) {
	    if (!isSyx) {
		filepath = filepath + ".syx";
	    }
	    SaveSyxFile(bankstick, id, device_id);
	} else {
	    if (!isRbs) {
		filepath = filepath + ".rbs";
	    }
	    SaveRbsFile(bankstick);
	}
    }

    // File warning dialog
    private void showWarningDialog(String message) {
	// The dialog is modal, so the dispose() that follows in the callers only runs after the user
	// closes the warning.
	JOptionPane.showMessageDialog(this,
		message,
		"IO Error",
		JOptionPane.WARNING_MESSAGE);
    }
}
