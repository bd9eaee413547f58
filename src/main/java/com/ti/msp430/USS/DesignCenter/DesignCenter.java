/*
 * Runs the main window of a bean-based design tool. The constructor copies settings from resource
 * bundles into static fields, and init builds the frame, menus, desktop pane and status bar. A
 * single BeanBoxFrame at a time shows one CompositeBean model. Projects are folders under a
 * workspace directory: opening reads the model file with Java serialization, and saving writes it
 * back after keeping a .bak copy. Most state is static (instance, mainFrame, mainDesktopPane and
 * the path strings), so init must run before the static helpers are used.
 */
package com.ti.msp430.USS.DesignCenter;

import com.ti.msp430.BaseBeans.BaseBean;
import com.ti.msp430.BaseBeans.CompositeBean;
import com.ti.msp430.Common.Directory;
import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.Gui.HtmlLinkLabel;
import com.ti.msp430.Gui.Splash;
import com.ti.msp430.HelpBroker.HelpBroker;
import com.ti.msp430.USS.Application.Application;
import com.ti.msp430.USS.Application.CodeGenManager;
import com.ti.msp430.USS.Application.CommSettingsDialog;
import com.ti.msp430.USS.Application.WaveformOptions;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.Beans;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;

public class DesignCenter implements Serializable
{

  private static final long serialVersionUID = 1L;
  /**
   * These strings and the ints below are filled only by loadAppSettings; any key missing from
   * every bundle leaves its field null or zero.
   */
  protected static String VERSION;
  protected static String COPYRIGHT;
  protected static String APP_NAME;
  protected static String NO_SPACE_APP_NAME;
  protected static String SPLASH_LINE_1;
  protected static String SPLASH_LINE_2;
  protected static String HELP_URL;
  protected static String BEAN_PKG;
  protected static String DESIGN_CENTER_MODEL;
  protected static String LOG_FILE;
  protected static String SETTING_FN;
  protected static String WORKSPACE;
  protected static String UNTITLED;
  protected static String DEFAULT_PROJECT;
  protected static String PROJECT;
  protected static String ICON;
  /**
   * Parsed with Integer.parseInt, so a non-numeric bundle value throws NumberFormatException out
   * of the constructor.
   */
  protected static int MAIN_WIDTH;
  protected static int MAIN_HEIGHT;
  protected static int SNAP_SIZE;
  /**
   * Grid style codes kept in gridLineStyle; their values come from the bundle.
   */
  protected static int NONE;
  protected static int DOTS;
  protected static int LINES;
  protected static int SPLASH_TIMEOUT;
  protected static Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
  protected static Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
  protected static SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy 'at' HH:mm:ss");
  protected static String CONTENTS_OF = "Contents of";
  /**
   * The order is relied on by askToSave: index 0 saves, 1 discards, and anything else, including
   * -1 for a closed dialog, cancels.
   */
  protected static String[] SAVE_OPTIONS =
  {
    "Save",
    "Discard",
    "Cancel"
  };
  /**
   * Set by init or lazily by instance(); the static helpers dereference it and throw
   * NullPointerException if neither has run.
   */
  protected static DesignCenter instance;
  protected static JFrame mainFrame;
  /**
   * Its selected internal frame is treated as the current project everywhere in this class.
   */
  protected static DcDesktopPane mainDesktopPane;

  /**
   * processCommandLineArgs sets this from -batch; in batch mode init shows no splash and never
   * makes the main frame visible.
   */
  public void setBatchMode(boolean b)
  {
    batchMode = b;
  }

  public boolean isBatchMode()
  {
    return batchMode;
  }
  static protected BeanBoxFrameListener beanBoxFrameListener;

  /**
   * Frames are created with DO_NOTHING_ON_CLOSE, so a frame closes only through the dispose call
   * here, and only after askToSave returns true.
   */
  class BeanBoxFrameListener extends InternalFrameAdapter
  {

    public void internalFrameOpened(InternalFrameEvent e)
    {
      updateUIItems();
    }

    public void internalFrameActivated(InternalFrameEvent e)
    {
      updateUIItems();
    }

    public void internalFrameClosing(InternalFrameEvent e)
    {
      BeanBoxFrame frame = (BeanBoxFrame) e.getInternalFrame();
      // False means the user cancelled, or a save left the model still modified, so the frame
      // stays open.
      if (askToSave(frame))
      {
        frame.dispose();
      }
      updateUIItems();
    }
  }
  

  protected static String QUICK_START_GUIDE_URL = "http://docs.example/lit/pdf/quick-start";
  protected boolean batchMode = false;
  /**
   * Selects the "(Water Mode)" or "(Gas Mode)" title suffix and is pushed to the feature listeners
   * by setShowWaterMode.
   */
  protected boolean isWaterMode = false;
  protected String deviceID = "MSP430FR6047";
  protected String boardID = "EVM430-FR6047";
  protected boolean showConnections = false;
  protected int gridLineStyle = NONE;
  protected Color backgroundColor = Color.WHITE;
  protected Color gridColor = Color.DARK_GRAY;
  protected TabbedToolBar toolBox;
  protected JPanel bottomPanel;
  protected JLabel status;
  protected Splash splash;
  protected HelpBroker helpBroker;
  protected int keyMask;
  protected JMenuBar menuBar;
  protected JMenu fileMenu;
  protected JMenu editMenu;
  protected JMenu optionsMenu;
  protected JMenuItem newModel;
  protected JMenuItem print;
  protected JMenuItem openProject;
  protected JMenuItem newProject;
  protected JMenuItem saveProject;
  protected JMenuItem saveAsProject;
  protected JMenuItem openWorkspace;
  protected JMenuItem undo;
  protected JMenuItem redo;
  protected JMenuItem cut;
  protected JMenuItem copy;
  protected JMenuItem paste;
  protected JMenuItem selectAll;
  /**
   * Created on the first addFeatureListener and null until then, so readers must check for null.
   */
  protected ArrayList<FeatureEventListener> featureListeners;

  /**
   * Draws its image unscaled, with the top-left corner at the panel's insets; used for the status
   * bar graphic.
   */
  class ImagePanel extends JPanel
  {

    private static final long serialVersionUID = 1L;
    private Image img;

    public ImagePanel(Image img)
    {
      this.img = img;
    }

    @Override
    public void paint(Graphics g)
    {
      Insets in = getInsets();
      Graphics2D g2 = (Graphics2D) g;
      g2.drawImage(img, in.left, in.top, this);
    }
  }

  private void makeHelpMenu(JMenuBar mb)
  {
    JMenu menu = new JMenu("Help");
    menu.setMnemonic('H');
    // showHelp and getHtmlLinkLabel depend on this broker, so they only work after the menus are
    // built.
    helpBroker = new HelpBroker(HELP_URL);

    createMenuItem("User's Guide", 'Q', 0, new ActionListener()
    {

      public void actionPerformed(ActionEvent e)
      {
        try
        {
          // The code-source location is URL-encoded (for example %20 for spaces), so it is decoded
          // before the parent directory is taken. For /opt/tool/lib/app.jar the guide resolves to
          // /opt/tool/lib/docs/user_guide.html.
          String path = "";
          try
          {
            // With "UTF-8", decode can only throw UnsupportedEncodingException, an IOException
            // subclass. If that happens, path stays empty and the guide path becomes
            // File.separator + "docs" + ...
            path = URLDecoder.decode(Application.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
                    "UTF-8");
            path = new File(path).getParent();
          }
          catch (IOException ex)
          {
          }
          path += File.separator + "docs" + File.separator + "user_guide.html";
          File htmlFile = new File(path);
          // Failures here, such as an unsupported Desktop or a missing file, are caught below and
          // only printed.
          Desktop.getDesktop().browse(htmlFile.toURI());
        }
        catch (Exception ex)
        {
          System.out.println("Unable to open help index.html: " + ex.getMessage());
        }
      }
    }, menu);

    createMenuItem("About", 'A', 0, new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        AboutDialog about = new AboutDialog(mainFrame, "About " + APP_NAME,
                loadImage("/com/ti/msp430/DesignCenter/About.png"), true);
        Rectangle frameR = mainFrame.getBounds();
        // Centers a 450x400 dialog on the main frame. A frame at (100,50) sized 1250x900 gives x =
        // 100 + 800/2 = 500 and y = 50 + 500/2 = 300.
        about.setBounds(frameR.x + ((frameR.width - 450) / 2), frameR.y + ((frameR.height - 400) / 2), 450, 400);
        about.init();
        about.setVisible(true);
      }
    }, menu);
    mb.add(menu);
  }

  /**
   * Holds at most one model frame: the selected frame is emptied, removed and disposed before the
   * new one is added. A null theFrame creates a fresh BeanBoxFrame. Callers pass null to get an
   * empty design.
   */
  protected void createFrame(BeanBoxFrame theFrame, CompositeBean topLevelBean)
  {
    BeanBoxFrame frame = theFrame;
    BeanBoxFrame selectedFrame = (BeanBoxFrame) mainDesktopPane.getSelectedFrame();
    if (selectedFrame != null)
    {
      selectedFrame.getBeanBox().removeAll();
      mainDesktopPane.remove(selectedFrame);
      selectedFrame.dispose();
      // Clears DcBeanWrapper's static display map so it matches the emptied bean box.
      DcBeanWrapper.clearDisplayedBeanMap();
    }
    if (frame == null)
    {
      frame = new BeanBoxFrame();
    }
    // Closing is left to listeners and onFileExit, which ask to save first.
    frame.setDefaultCloseOperation(javax.swing.JInternalFrame.DO_NOTHING_ON_CLOSE);
    frame.setModel(topLevelBean);
    mainDesktopPane.add(frame, true);
    frame.setVisible(true);
    mainDesktopPane.setSelectedFrame(frame);
    updateUIItems();
  }

  /**
   * Only the selected frame's undo manager is consulted; with no frame the design counts as
   * unmodified.
   */
  public boolean isModified()
  {
    BeanBoxFrame selectedFrame = (BeanBoxFrame) mainDesktopPane.getSelectedFrame();
    if (selectedFrame != null)
    {
      return selectedFrame.getBeanBox().um.isModified();
    }
    return false;
  }

  /**
   * Passing false discards every undo edit, so the undo history is lost along with the modified
   * flag.
   */
  public void setModified(boolean modified)
  {
    BeanBoxFrame selectedFrame = (BeanBoxFrame) mainDesktopPane.getSelectedFrame();
    if (selectedFrame != null)
    {
      if (modified)
      {
        selectedFrame.getBeanBox().um.setModified();
      }
      else
      {
        selectedFrame.getBeanBox().um.discardAllEdits();
      }
    }
  }

  /**
   * Returns true when the caller may go on (nothing changed, saved or discarded) and false to
   * abort. The modified state is read through isModified.
   */
  protected boolean askToSave(BeanBoxFrame frame)
  {
    if (!isModified())
    {
      return true;
    }
    mainFrame.setState(Frame.NORMAL);
    int value = showOptionDialog("Do you want to save changes?\n", SAVE_OPTIONS, 0,
            JOptionPane.QUESTION_MESSAGE);
    if (value == 0)
    {
      // The default project has no chosen name, so saving goes through the project chooser. If
      // that chooser is cancelled the model stays modified and the result below is false.
      if (PROJECT.equals(DEFAULT_PROJECT))
      {
        onFileLocalExportAs();
      }
      else
      {
        saveDesign();
      }
      return !isModified();
    }
    else if (value == 1)
    {
      return true;
    }
    return false;
  }

  /**
   * Lists only folders directly inside the workspace, hides the default project, and preselects
   * the current project folder.
   */
  private JFileChooser projectSelectChooser()
  {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setFileFilter(new FileFilter()
    {
      @Override
      public boolean accept(File f)
      {
        if (f.getName().equals(DEFAULT_PROJECT))
        {
          return false;
        }
        File workspace = new File(getWorkspace());
        if (f.isDirectory() && f.getParentFile().equals(workspace))
        {
          return true;
        }
        else
        {
          return false;
        }
      }

      @Override
      public String getDescription()
      {
        return "Any folder";
      }
    });
    fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    fileChooser.setDialogTitle("Select project name or make new project folder");
    fileChooser.setApproveButtonToolTipText("Select the project directory or make new project folder");
    fileChooser.setFileSystemView(new ProjectFileSystemView(new File(getWorkspace())));
    // Reinstalls the look-and-feel delegate so it is rebuilt with the file system view set just
    // above.
    fileChooser.updateUI();
    fileChooser.setCurrentDirectory(new File(getWorkspace()));
    fileChooser.setSelectedFile(new File(getProjectPath()));
    return fileChooser;
  }

  protected void onWorkspaceOpen()
  {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    fileChooser.setFileFilter(new FileFilter()
    {
      @Override
      public boolean accept(File f)
      {
        if (f.isDirectory())
        {
          return true;
        }
        else
        {
          return false;
        }
      }

      @Override
      public String getDescription()
      {
        return "Any folder";
      }
    });
    fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
    fileChooser.setDialogTitle("Select workspace");
    fileChooser.setApproveButtonToolTipText("Select the workspace directory");
    // Starts one level above the current workspace so sibling workspaces are visible.
    fileChooser.setCurrentDirectory(new File(getWorkspace()).getParentFile());
    if (fileChooser.showDialog(mainFrame, "Select") != JFileChooser.APPROVE_OPTION)
    {
      return;
    }
    StaticInfo.debug("Workspace set to " + fileChooser.getSelectedFile().getAbsolutePath(), 0);
    // setWorkspace replaces the current frame with an empty one and deletes the default project
    // folder in the new workspace. The project chooser then opens.
    setWorkspace(fileChooser.getSelectedFile().getAbsolutePath());
    onFileLocalImport();
  }

  /**
   * PROJECT and the title change even when no model file exists, so a false result still leaves
   * the new project selected; callers then create an empty frame for it.
   */
  public boolean openProjectByName(String projectName)
  {
    setProject(projectName);
    if (new File(getProjectPath() + File.separator + DESIGN_CENTER_MODEL).exists())
    {
      fileLocalImportImpl();
      return true;
    }
    return false;
  }

  /**
   * An empty name from the dialog means nothing was chosen. Otherwise the current design is saved
   * (through Save As for the default project) before switching, and a new folder with no model
   * gets an empty frame.
   */
  protected void onProjectNew()
  {
    NewProjectDialog npd = new NewProjectDialog();
    npd.setVisible(true);
    String projectName = npd.getProjectName();
    if (!projectName.equals(""))
    {
      if (PROJECT.equals(DEFAULT_PROJECT))
      {
        onFileLocalExportAs();
      }
      else
      {
        saveDesign();
      }
      if (!openProjectByName(projectName))
      {
        createFrame(null, null);
      }
    }
  }

  protected void onFileLocalImport()
  {
    JFileChooser fileChooser = projectSelectChooser();
    int retVal = fileChooser.showDialog(mainFrame, "Select");
    if (retVal != JFileChooser.APPROVE_OPTION)
    {
      return;
    }
    File workspace = new File(getWorkspace());
    // Approving with the workspace itself selected is treated like a cancel.
    if (fileChooser.getSelectedFile().equals(workspace))
    {
      return;
    }
    if (!openProjectByName(fileChooser.getSelectedFile().getName()))
    {
      createFrame(null, null);
    }
  }

  /**
   * Needs a selected frame, which init creates first. On a read or class error the current frame
   * is left unchanged and the method returns early.
   */
  protected void fileLocalImportImpl()
  {
    File localFile = new File(getProjectPath() + File.separator + DESIGN_CENTER_MODEL);
    if (localFile.exists())
    {
      if (!localFile.canRead())
      {
        StaticInfo.error(mainFrame, "You do not have permission to read " + localFile.getName(), APP_NAME);
        return;
      }
      StaticInfo.debug("Importing " + localFile.getAbsolutePath(), 0);
      BeanBoxFrame selectedFrame = (BeanBoxFrame) mainDesktopPane.getSelectedFrame();
      if (selectedFrame == null)
      {
        return;
      }
      try (FileInputStream fis = new FileInputStream(localFile);
          ObjectInputStream ois = new ObjectInputStream(fis))
      {
        // The stream must hold a CompositeBean; any other type fails this cast, which is not among
        // the caught exceptions.
        CompositeBean model = (CompositeBean) ois.readObject();
        createFrame(selectedFrame, model);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return;
      }
      catch (ClassNotFoundException c)
      {
        System.out.println("BeanBoxFrame class not found");
        c.printStackTrace();
        return;
      }
      // selectedFrame is the object createFrame just reused. Marking the save point makes the
      // freshly loaded model count as unmodified.
      selectedFrame.getBeanBox().um.markSaveEdit();
      updateUIItems();
    }
    else
    {
      StaticInfo.error(mainFrame, localFile.getAbsolutePath() + " does not exist.", APP_NAME);
    }
  }

  /**
   * Save As: the whole old project folder, when it exists, is copied under the chosen name and the
   * model is then written there. If the copy fails it is only logged, and the save still runs.
   */
  protected void onFileLocalExportAs()
  {
    JFileChooser fileChooser = projectSelectChooser();
    int retVal = fileChooser.showDialog(mainFrame, "Select");
    if (retVal != JFileChooser.APPROVE_OPTION)
    {
      return;
    }
    File workspace = new File(getWorkspace());
    if (fileChooser.getSelectedFile().equals(workspace))
    {
      return;
    }
    File oldProject = new File(getProjectPath());
    setProject(fileChooser.getSelectedFile().getName());
    if (oldProject.exists())
    {
      File newProject = new File(getProjectPath());
      try
      {
        Directory.copy(oldProject, newProject);
      }
      catch (IOException ex)
      {
        Logger.getLogger(DesignCenter.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    saveDesign();
  }

  public void saveDesign()
  {
    File localFile = new File(getProjectPath() + File.separator + DESIGN_CENTER_MODEL);
    if (localFile.exists())
    {
      // One backup per project, overwritten on each save, for example model.bak next to model.
      File backupFile = new File(localFile.getAbsolutePath() + ".bak");
      try
      {
        Directory.copy(localFile, backupFile);
      }
      catch (IOException ex)
      {
        StaticInfo.error("Could not copy: " + localFile.getAbsolutePath() + " to " + backupFile.getAbsolutePath());
      }
    }
    saveDesign(localFile);
  }

  /**
   * Writes the selected frame's top-level bean. Missing parent folders are created first. On
   * failure an error is shown and no save point is marked, so the design stays modified.
   */
  public void saveDesign(File localFile)
  {
    BeanBoxFrame selectedFrame = (BeanBoxFrame) mainDesktopPane.getSelectedFrame();
    if (selectedFrame == null)
    {
      return;
    }
    try
    {
      localFile.getParentFile().mkdirs();
      try (FileOutputStream fos = new FileOutputStream(localFile);
          ObjectOutputStream oos = new ObjectOutputStream(fos))
      {
        oos.writeObject(selectedFrame.getTopLevelBean());
      }
      StaticInfo.debug("Project saved to " + localFile.getAbsolutePath(), 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      StaticInfo.error(mainFrame, "Could not save " + localFile.getAbsolutePath() + ": " + e, APP_NAME);
      return;
    }
    // Records the save point so isModified reports false until the next edit.
    selectedFrame.getBeanBox().um.markSaveEdit();
    updateUIItems();
  }

  /** 
   * load images from files, which are in the jar file.
   */
  public Image loadImage(String resourceName)
  {
    // A missing resource returns null straight away without the message below. Toolkit.getImage
    // loads lazily, so a found URL returns at once.
    Image image = null;
    try
    {
      URL imageURL;
      if ((imageURL = getClass().getResource(resourceName)) == null)
      {
        return null;
      }
      image = Toolkit.getDefaultToolkit().getImage(imageURL);
    }
    catch (Exception e)
    {
    }
    if (image == null)
    {
      System.out.println("Unable to load " + resourceName);
    }
    return image;

  }

  /**
   * Empty hook for subclasses; initMenus calls it between the Options and Help menus.
   */
  protected void makeAppSpecificMenu(JMenuBar mb)
  {
  }

  /**
   * Wraps the bean and adds it to the BeanBox of the selected frame
   * at (x, y).
   */
  public void addBeanToBeanBox(BaseBean baseBean, int x, int y)
  {
    // The selectedFrame has all we need
    BeanBoxFrame selectedFrame = (BeanBoxFrame) mainDesktopPane.getSelectedFrame();
    // Wrap the bean for display in the BeanBox
    DcBeanWrapper bw = new DcBeanWrapper(baseBean, baseBean.getName(), baseBean.getName());
    // Assumes a selected frame exists; with none this throws NullPointerException.
    selectedFrame.getBeanBox().addBean(bw, x, y);
  }

  /**
   * Only keys present in rb overwrite fields, which lets a second bundle override the defaults key
   * by key.
   */
  public void loadAppSettings(ResourceBundle rb)
  {
    Set ks = rb.keySet();

    if (ks.contains("VERSION"))
    {
      VERSION = rb.getString("VERSION");
    }
    if (ks.contains("APP_NAME"))
    {
      APP_NAME = rb.getString("APP_NAME");
    }
    if (ks.contains("HELP_URL"))
    {
      HELP_URL = rb.getString("HELP_URL");
    }
    if (ks.contains("BEAN_PKG"))
    {
      BEAN_PKG = rb.getString("BEAN_PKG");
    }
    if (ks.contains("DESIGN_CENTER_MODEL"))
    {
      DESIGN_CENTER_MODEL = rb.getString("DESIGN_CENTER_MODEL");
    }
    if (ks.contains("ICON"))
    {
      ICON = rb.getString("ICON");
    }
    if (ks.contains("MAIN_WIDTH"))
    {
      MAIN_WIDTH = Integer.parseInt(rb.getString("MAIN_WIDTH"));
    }
    if (ks.contains("MAIN_HEIGHT"))
    {
      MAIN_HEIGHT = Integer.parseInt(rb.getString("MAIN_HEIGHT"));
    }
    if (ks.contains("SNAP_SIZE"))
    {
      SNAP_SIZE = Integer.parseInt(rb.getString("SNAP_SIZE"));
    }
    if (ks.contains("NONE"))
    {
      NONE = Integer.parseInt(rb.getString("NONE"));
    }
    if (ks.contains("DOTS"))
    {
      DOTS = Integer.parseInt(rb.getString("DOTS"));
    }
    if (ks.contains("LINES"))
    {
      LINES = Integer.parseInt(rb.getString("LINES"));
    }
    if (ks.contains("SPLASH_TIMEOUT"))
    {
      SPLASH_TIMEOUT = Integer.parseInt(rb.getString("SPLASH_TIMEOUT"));
    }
    if (ks.contains("SPLASH_LINE_1"))
    {
      SPLASH_LINE_1 = rb.getString("SPLASH_LINE_1");
    }
    if (ks.contains("SPLASH_LINE_2"))
    {
      SPLASH_LINE_2 = rb.getString("SPLASH_LINE_2");
    }
    if (ks.contains("DEFAULT_PROJECT"))
    {
      DEFAULT_PROJECT = rb.getString("DEFAULT_PROJECT");
      // A new default project name also resets the current project to it.
      PROJECT = DEFAULT_PROJECT;
    }
    if (ks.contains("NO_SPACE_APP_NAME"))
    {
      NO_SPACE_APP_NAME = rb.getString("NO_SPACE_APP_NAME");
      // The paths use VERSION as it stands now, so VERSION must come from this bundle or an
      // earlier one. For name Tool and version V under home H: H/Tool_V/Tool.log,
      // H/Tool_V/Tool.dat and H/Tool_V/ToolWorkspace.
      LOG_FILE = System.getProperty("user.home") + File.separator + NO_SPACE_APP_NAME + "_" + VERSION
              + File.separator + NO_SPACE_APP_NAME + ".log";
      SETTING_FN = System.getProperty("user.home") + File.separator + NO_SPACE_APP_NAME + "_" + VERSION
              + File.separator + NO_SPACE_APP_NAME + ".dat";
      WORKSPACE = System.getProperty("user.home") + File.separator + NO_SPACE_APP_NAME + "_" + VERSION
              + File.separator + NO_SPACE_APP_NAME + "Workspace";
    }
  }

  public DesignCenter()
  {
    this(null);
  }

  /**
   * settingPN is a bundle base name loaded after the defaults so its keys win; a missing bundle
   * throws MissingResourceException.
   */
  public DesignCenter(String settingPN)
  {
    // Read our app settings into static 
    // variables and set their values
    ResourceBundle defaultSettings = ResourceBundle.getBundle("com/ti/msp430/DesignCenter/appSettings");
    loadAppSettings(defaultSettings);

    // Override if necessary
    if (null != settingPN)
    {
      ResourceBundle customSettings = ResourceBundle.getBundle(settingPN);
      loadAppSettings(customSettings);
    }
  }

  public void addFeatureListener(FeatureEventListener fel)
  {
    // The list is created lazily, so adding the same listener twice stores it twice and it is
    // notified twice.
    if (featureListeners == null)
    {
      featureListeners = new ArrayList<FeatureEventListener>();
    }
    featureListeners.add(fel);
  }

  public void removeFeatureListener(FeatureEventListener fel)
  {
    if (featureListeners != null)
    {
      featureListeners.remove(fel);
    }
  }

  /**
   * Expects init to have created mainFrame and mainDesktopPane. Menus appear in the order File,
   * Options, app-specific, Help.
   */
  protected void initMenus()
  {
    menuBar = new JMenuBar();
    makeFileMenu(menuBar);
    makeOptionsMenu(menuBar);
    makeAppSpecificMenu(menuBar);
    makeHelpMenu(menuBar);

    mainFrame.setJMenuBar(menuBar);
    mainFrame.getContentPane().setLayout(new BorderLayout());
    mainFrame.setFont(new Font("Dialog", Font.PLAIN, 10));
    mainFrame.getContentPane().add(mainDesktopPane, BorderLayout.CENTER);

    status = new JLabel();
    status.setBorder(new BevelBorder(BevelBorder.LOWERED));

    bottomPanel = new JPanel(new BorderLayout());
    bottomPanel.add(status, BorderLayout.CENTER);

    // The status label fills the bottom bar and the 154x24 image sits at its right end.
    JPanel imagePanel = new ImagePanel(loadImage("/com/ti/msp430/DesignCenter/StatusBar.png"));
    imagePanel.setPreferredSize(new Dimension(154, 24));
    imagePanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
    bottomPanel.add(imagePanel, BorderLayout.EAST);
    mainFrame.getContentPane().add(bottomPanel, BorderLayout.SOUTH);

    mainFrame.setSize(MAIN_WIDTH, MAIN_HEIGHT);

    mainFrame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent we)
      {
        // Window close goes through onFileExit; with DO_NOTHING_ON_CLOSE below, a cancelled save
        // prompt keeps the window open.
        onFileExit();
      }
    });
    mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // A name without a leading slash resolves relative to this class's package; a missing icon is
    // skipped.
    URL url = DesignCenter.class.getResource(ICON);
    if (url != null)
    {
      mainFrame.setIconImage(new ImageIcon(url).getImage());
    }
  }

  /**
   * An empty tagged value counts as absent. -workspace is applied before -project, so a given
   * project replaces the default project that setWorkspace selects.
   */
  protected void processCommandLineArgs()
  {
    setBatchMode(false);
    String temp = StaticInfo.getTaggedValue("-batch");
    if (!temp.equals(""))
    {
      setBatchMode(true);
    }

    temp = StaticInfo.getTaggedValue("-workspace");
    if (!temp.equals(""))
    {
      setWorkspace(temp);
    }

    temp = StaticInfo.getTaggedValue("-project");
    if (!temp.equals(""))
    {
      setProject(temp);
    }
  }

  public void preSetVisibleActions()
  {
  }

  public void init()
  {
    COPYRIGHT = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
    StaticInfo.setCopyrightDates(COPYRIGHT);
    StaticInfo.setVersion(VERSION);

    mainFrame = new JFrame(APP_NAME);
    mainDesktopPane = new DcDesktopPane();
    mainDesktopPane.setBackground(Color.GRAY);

    // Menu accelerators use the Ctrl modifier
    keyMask = ActionEvent.CTRL_MASK;

    // Sets the global java.beans design-time flag; main also sets it.
    Beans.setDesignTime(true);

    // Must come before initMenus and createFrame, because createFrame calls updateUIItems, which
    // goes through instance.
    instance = this;
    initMenus();
    // Runs after initMenus because updateUI writes to the status label that initMenus creates.
    createFrame(null, null);
    // Comes after the first createFrame because setWorkspace replaces the frame.
    processCommandLineArgs();
    if (!isBatchMode())
    {
      // The OS name only picks the first splash line: the long product name on Windows, a short
      // one elsewhere.
      String os = System.getProperty("os.name").toLowerCase();
      String LINE1;
      if (os.contains("windows"))
      {
        LINE1 = "Ultrasonic Sensing Design Center";
      }
      else
      {
        LINE1 = "USS Design Center";
      }
      splash = new Splash(mainFrame, LINE1, "for MSP Microcontrollers", COPYRIGHT, SPLASH_TIMEOUT);
      splash.showSplash();
      // Hold the splash screen for SPLASH_TIMEOUT seconds
      addSplashTimeOut(SPLASH_TIMEOUT);
    }
    // The workspace is created before the project model is looked up inside it. A failed mkdirs is
    // reported but startup continues.
    File workspace = new File(getWorkspace());
    if (!workspace.exists())
    {
      if (!makeWorkspace())
      {
        StaticInfo.error(mainFrame, "Unable to create workspace: " + workspace.getAbsolutePath(), APP_NAME);
      }
    }
    StaticInfo.initLogFile(LOG_FILE);
    File localFile = new File(getProjectPath() + File.separator + DESIGN_CENTER_MODEL);
    if (localFile.exists())
    {
      fileLocalImportImpl();
    }
    preSetVisibleActions();
    // Clears the undo history left by the import, so a freshly opened project is not reported as
    // changed.
    setModified(false);
    if (!isBatchMode())
    {
      mainFrame.setVisible(true);
      // Applies the stored connection flag to the bean box now shown.
      setShowConnections(showConnections);
      // splash exists only outside batch mode, which is why this runs inside the same check.
      splash.clear();
    }

  }

  /**
   * Builds the object but does not call init, so no window or desktop pane is created here.
   */
  public static DesignCenter instance()
  {
    if (instance == null)
    {
      instance = new DesignCenter();
    }
    return instance;
  }

  protected void addSplashTimeOut(final int desiredDuraTime)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        // For example, 3 seconds becomes 3000 ms.
        int durTime = desiredDuraTime * 1000;  //change in sec to ms
        try
        {
          java.lang.Thread.sleep(durTime);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }.run();
  }

  static void updateUIItems()
  {
    instance.updateUI();
  }

  private void setTitle()
  {
    if (isWaterMode)
    {
      // For example "App (Water Mode) - /home/u/App_V/AppWorkspace/Proj", using the static
      // WORKSPACE and PROJECT.
      mainFrame.setTitle(APP_NAME + " (Water Mode) - " + WORKSPACE + File.separator + PROJECT);
    }
    else
    {
      mainFrame.setTitle(APP_NAME + " (Gas Mode) - " + WORKSPACE + File.separator + PROJECT);
    }

  }

  /**
   * The current frame is replaced with an empty one without a save prompt, then the default
   * project folder of the new workspace is deleted. A delete error is only logged, and the default
   * project is selected.
   */
  public void setWorkspace(String fn)
  {
    this.createFrame(null, null);
    WORKSPACE = new File(fn).getAbsolutePath();
    try
    {
      Directory.delete(new File(WORKSPACE + File.separator + DEFAULT_PROJECT));
    }
    catch (IOException ex)
    {
      Logger.getLogger(DesignCenter.class.getName()).log(Level.SEVERE, null, ex);
    }
    setProject(DEFAULT_PROJECT);

  }

  /**
   * Changes only the name and title; callers load the model separately.
   */
  public void setProject(String project)
  {
    PROJECT = project;
    setTitle();
  }

  protected void updateUI()
  {
    setTitle();
    setStatus("Ready");
  }

  static void setPasteEnabled(boolean s)
  {
    instance.paste.setEnabled(false);
  }

  static boolean isPasteEnabled()
  {
    return (false);
  }

  static boolean isCopyEnabled()
  {
    return (false);
  }

  static boolean isCutEnabled()
  {
    return (false);
  }

  /**
   * Appends at the end of parent and uses the Ctrl key mask set in init.
   */
  protected JMenuItem createMenuItem(String caption, char mnemonic, int nativeKey, ActionListener listener, JMenu parent)
  {
    return createMenuItem(caption, mnemonic, nativeKey, keyMask, listener, parent, parent.getItemCount());
  }

  protected JMenuItem createMenuItem(String caption, char mnemonic, int nativeKey, int keyMask, ActionListener listener, JMenu parent, int position)
  {
    JMenuItem menuItem = new JMenuItem(caption);
    // Zero for mnemonic or nativeKey means none; here nativeKey is a KeyEvent key code.
    if (mnemonic != 0)
    {
      menuItem.setMnemonic(mnemonic);
    }
    if (nativeKey != 0)
    {
      // getKeyStroke is what does the accelerator work for us.
      menuItem.setAccelerator(KeyStroke.getKeyStroke(nativeKey, keyMask));
    }
    if (listener != null)
    {
      menuItem.addActionListener(listener);
    }
    parent.insert(menuItem, position);
    return menuItem;
  }

  public void createProject()
  {
  }

  protected void makeFileMenu(JMenuBar mb)
  {
    fileMenu = new JMenu("File");
    fileMenu.setMnemonic('F');

        createMenuItem(
                "Export Headers", 'x', 0, new ActionListener()
                {
                  public void actionPerformed(ActionEvent e)
                  {
                    CodeGenManager.saveHeader();
                  }
                }, fileMenu);

        createMenuItem("Exit", 'x', 0, new ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onFileExit();
          }
        }, fileMenu);

        mb.add(fileMenu);
  }

  protected void makeOptionsMenu(JMenuBar mb)
  {
    optionsMenu = new JMenu("Options");
    optionsMenu.setMnemonic('O');
    mb.add(optionsMenu);
    
    createMenuItem(
            "Meter Options", 'F', 0, new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                // Feature changes are refused while any bean customizer window is open.
                if (DcBeanWrapper.noCustomizersOpen())
                {
                  new FeaturesDialog();
                }
                else
                {
                  StaticInfo.info("All cusomizer windows must be closed before the features can be modified");
                }
              }
            }, optionsMenu);
    
    createMenuItem(
            "Waveform Graph Options", 'W', 0, new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                WaveformOptions.showOptions();
              }
            }, optionsMenu);
    
    createMenuItem(
            "Logging", 'S', 0, new ActionListener()
            {
              public void actionPerformed(ActionEvent e)
              {
                new CommSettingsDialog();
              }
            }, optionsMenu);
  }

  /**
   * Boxes primitives so the map holds only objects; the keys name each setting, including the
   * static workspace and project.
   */
  protected void collectSettings(HashMap hm)
  {
    hm.put("bgcolor", backgroundColor);
    hm.put("gridcolor", gridColor);
    hm.put("gridstyle", new Integer(gridLineStyle));
    hm.put("bbfbounds", mainFrame.getBounds());
    hm.put("isWaterModeMode", new Boolean(isWaterMode));
    hm.put("showConnections", new Boolean(showConnections));
    hm.put("workspace", WORKSPACE);
    hm.put("project", PROJECT);
  }

  protected int showOptionDialog(String msg, String[] lables, int defaultChoice,
          int messageType)
  {
    String selectedValue;
    // An out-of-range default gives no initial selection. Because an option array is passed, the
    // buttons come from lables, and the result is the chosen index or JOptionPane.CLOSED_OPTION.
    if (defaultChoice < 0 || defaultChoice >= lables.length)
    {
      selectedValue = null;
    }
    else
    {
      selectedValue = lables[defaultChoice];
    }
    return JOptionPane.showOptionDialog(mainFrame, msg,
            APP_NAME,
            JOptionPane.YES_NO_OPTION,
            messageType, null,
            lables, selectedValue);
  }

  protected void exitApp()
  {
    System.exit(0);
  }

  /**
   * Asks for each internal frame in turn. The first cancel stops the loop, which leaves frames
   * already handled disposed and the application running.
   */
  protected void onFileExit()
  {
    // Must check each of the internal frames
    JInternalFrame[] frames = mainDesktopPane.getAllFrames();
    for (int i = 0; i < frames.length; ++i)
    {
      if (!askToSave((BeanBoxFrame) frames[i]))
      {
        return;
      }
      ((BeanBoxFrame) frames[i]).dispose();
    }
    exitApp();
  }

  public void showHelp(String pageId)
  {
    try
    {
      // Without a help broker this does nothing; errors are only logged through debug.
      if (instance.helpBroker != null)
      {
        instance.helpBroker.setCurrentId(pageId);
      }
    }
    catch (Exception pe)
    {
      StaticInfo.debug("Trouble showing help id " +
              pageId + "\n" + pe);
    }
  }
  // Like showHelp, except we return the HtmlLinkLabel
  // instead of displaying the help page.

  public HtmlLinkLabel getHtmlLinkLabel(String title, String linkId)
  {
    // Needs makeHelpMenu to have created the broker.
    return instance.helpBroker.getHtmlLinkLabel(title, linkId);
  }

  /**
   * Returns null when no frame is selected.
   */
  static BeanBox getActiveBeanBox()
  {
    BeanBoxFrame selectedFrame = (BeanBoxFrame) mainDesktopPane.getSelectedFrame();
    if (selectedFrame != null)
    {
      return selectedFrame.getBeanBox();
    }
    return null;
  }

  /**
   * Matches by identity, not equals, and returns null when no frame holds boxPeer.
   */
  static BeanBoxFrame findBeanBoxFrame(BeanBox boxPeer)
  {
    JInternalFrame[] frames = mainDesktopPane.getAllFrames();
    for (int i = 0; i < frames.length; ++i)
    {
      if (((BeanBoxFrame) frames[i]).getBeanBox() == boxPeer)
      {
        return (BeanBoxFrame) frames[i];
      }
    }
    return null;
  }

  public static JFrame getFrame()
  {
    return mainFrame;
  }

  /**
   * The flag is stored even with no selected frame; init reapplies it once the window is shown.
   */
  public static void setShowConnections(boolean newVal)
  {
    instance.showConnections = newVal;
    BeanBoxFrame selectedFrame = (BeanBoxFrame) mainDesktopPane.getSelectedFrame();
    if (selectedFrame != null)
    {
      selectedFrame.getBeanBox().setConnectionsVisible(newVal);
    }
    mainFrame.repaint();
  }

  public static boolean isShowConnections()
  {
    return instance.showConnections;
  }

  /**
   * Listeners are called in the order they were added, with the new value, before the title
   * changes.
   */
  public void setShowWaterMode(boolean newVal)
  {
    instance.isWaterMode = newVal;

    if (featureListeners != null)
    {
      for (FeatureEventListener fl : featureListeners)
      {
        fl.featureUpdate(newVal);
      }
    }
    setTitle();
    mainFrame.repaint();
  }

  public boolean isWaterMode()
  {
    return instance.isWaterMode;
  }

  public String getDeviceID()
  {
    return instance.deviceID;
  }

  public void setDeviceID(String deviceID)
  {
    instance.deviceID = deviceID;
  }

  public String getBoardID()
  {
    return instance.boardID;
  }

  public void setBoardID(String boardID)
  {
    instance.boardID = boardID;
  }

  /**
   * The grid and background setters store the value on instance and repaint the whole main frame
   * so the bean box picks it up.
   */
  public static void setGridLineStyle(int style)
  {
    instance.gridLineStyle = style;
    mainFrame.repaint();
  }

  public static int getGridLineStyle()
  {
    return instance.gridLineStyle;
  }

  public static void setBackgroundColor(Color color)
  {
    instance.backgroundColor = color;
    mainFrame.repaint();
  }

  public static Color getBackgroundColor()
  {
    return instance.backgroundColor;
  }

  public static void setGridColor(Color color)
  {
    instance.gridColor = color;
    mainFrame.repaint();
  }

  public static Color getGridColor()
  {
    return instance.gridColor;
  }

  /*
   * Update status bar; "Ready" is shown as "HID Disconnected".
   */
  public static void setStatus(String text)
  {
    if (text.equals("Ready"))
    {
      text = "HID Disconnected";
    }
    instance.status.setText(text);

  }

  public static String getStatus()
  {
    return instance.status.getText();
  }

  public static TabbedToolBar getToolBar()
  {
    return instance.toolBox;
  }

  /**
   * Needs a selected frame and clipboard content that offers TransferableModel.modelFlavor. Any
   * clipboard exception, such as the clipboard being busy, gives false.
   */
  private static boolean canPaste()
  {
    // Nothing to paste into without a selected frame
    BeanBoxFrame selectedFrame = (BeanBoxFrame) mainDesktopPane.getSelectedFrame();
    if (selectedFrame == null)
    {
      return false;
    }
    try
    {
      Clipboard clipboard = mainFrame.getToolkit().getSystemClipboard();
      Transferable content = clipboard.getContents(instance);

      if (content == null)
      {
        return false;
      }
      else
      {
        return content.isDataFlavorSupported(TransferableModel.modelFlavor);
      }

    }
    catch (Exception ex)
    {
      return false;
    }
  }

  public String getDesignCenterModel()
  {
    return DESIGN_CENTER_MODEL;
  }

  public String getWorkspace()
  {
    return WORKSPACE;
  }

  public String getProjectName()
  {
    return PROJECT;
  }

  /**
   * Returns false when the folder already exists as well as when creation fails.
   */
  public boolean makeWorkspace()
  {
    return new File(getWorkspace()).mkdirs();
  }

  /**
   * With workspace /w and project P this gives /w/P as an absolute path.
   */
  public String getProjectPath()
  {
    return new File(WORKSPACE + File.separator + PROJECT).getAbsolutePath();
  }

  public static void main(String[] args)
  {
    try {
      // Uses Nimbus when it is installed; otherwise the default look and feel stays and any setup
      // error is logged.
      for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
        if ("Nimbus".equals(info.getName())) {
          UIManager.setLookAndFeel(info.getClassName());
          break;
        }
      }
    } catch (Exception ex) {
      Logger.getLogger(DesignCenter.class.getName()).log(Level.SEVERE, null, ex);
    }
    Beans.setDesignTime(true);
    // StaticInfo is initialised before construction because init and processCommandLineArgs use
    // it.
    StaticInfo.init();
    new DesignCenter().init();

  }
}
