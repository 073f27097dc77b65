package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.kernel.TaException;
import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * <p>Description: <P>This widget implements the functionality of a
 * collapsable menu tree. Several MenuWidgetActions can be added to
 * provide the content of the menu.</p>
 *
 * <P>There is no need to interact with this class as it will be using
 * {@link com.brivelio.ta.servlet.widget.MenuWidgetAction} to send events back to
 * <code>widgetEventOccured</code>.</p>
 *
 * <P>The menu can be a vertical or horizontal menu, depending on how it is
 * viewed.</p>
 *
 * <p>The use of scrollable menu is possible by adding the correct images for
 * the Start, Up, Down, and End actions (see setAction[Up, Down, Start,
 * End]ImageSource()). When they are set, the scrollable property is
 * automatically set to true. Also note that it automatically adds new
 * actions for those arrows. Some events may be received internaly i.e. not
 * in your <code>widgetEventOccured</code> but only for the container.</P>
 */
public class MenuBean extends WidgetBean implements Serializable
{
   static final Logger logger = Logger.getLogger(LogUtils.loggerName(MenuBean.class.getName()));

   public static final int VERTICAL = 0;
   public static final int HORIZONTAL = 1;

   public static final String UP = "Up";
   public static final String DOWN = "Down";
   public static final String START = "Start";
   public static final String END = "End";

   /**
    * Constructor (no parameters)
    */
   public MenuBean() {}

   /**
    * Constructor
    * @param name - the name of the menu
    */
   public MenuBean(String name)
   {
      setBeanName(name);
   }

   /**
    * Constructor
    * @param name - the name of the menu
    * @param parent - the parent bean
    */
   public MenuBean(String name, IWidgetBean parent)
   {
      super();
      this.parent = parent;
      setBeanName(name);
   }

   /**
    * Method called when a mouse click occurs on the menu (all levels)
    * @param evt
    * @throws com.brivelio.ta.kernel.TaException
    */
   @Override
   public void widgetEventOccured(WidgetEvent evt) throws TaException
   {
      try {

         Properties paramBundle = evt.getEventProperties();

         // Retrieve the command value of the widget
         commandValue = getParameterValue("command", paramBundle);

         // The scroll commands only move relativeIndex; the lookup below still runs for them,
         // finds the plain WidgetAction arrow and so toggles nothing.
         if (isScrollable())
         {
            if (commandValue.equals(DOWN)) { displayNextNodes(); }
            if (commandValue.equals(UP)) { displayPreviousNodes(); }
            if (commandValue.equals(START)) { displayStartNodes(); }
            if (commandValue.equals(END)) { displayEndNodes(); }
         }
         // A dashed command such as "parent-child" resolves through the nested lookup, so clicking
         // any expandable node at any depth flips its expanded state.
         Object o = getAction(commandValue);
         if (o instanceof MenuWidgetAction)
         {
            // The action is looked up a second time rather than reusing o; both calls resolve the
            // same name.
            MenuWidgetAction mwa = (MenuWidgetAction)getAction(commandValue);

            if (mwa.isExpandable()) { mwa.setExpanded(!mwa.isExpanded()); }
         }
      }
      catch(Exception e) {
         e.printStackTrace();
         throw new TaException(e, e.getMessage()); }
   }

   /**
    * @return - the orientation of the menu  for this bean
    */
   public int getMenuOrientation()
   {
      return menuOrientation;
   }

   /**
    * The command value for the bean.  In theory, this value shouldn't be
    * needed and is taken so that the selected item will change format
    * automatically.
    * @return String
    */
   public String getCommandValue() { return commandValue; }

   /**
    * This method will return the number of nodes to be displayed for a scrollable
    * menu.
    * @return int
    */
   public int getDisplayNodeCount() { return displayNodeCount; }
   /**
    * @param count
    * This will define the number of nodes to be displayed for a scrollable menu.
    */
   public void setDisplayNodeCount(int count) { displayNodeCount = count; }

   /**
    * This method will return the number of nodes that can be reached by clicking
    * on the arrows. The forward arrows will count this number of nodes to get
    * the new starting node. The same thing will happen for the reverse arrows.
    * @return int
    */
   public int getNavigationNodeCount() { return navigationNodeCount; }
   /**
    * @param count
    * This will define the number of nodes to be skiped when navigation in a
    * scrollable menu.
    */
   public void setNavigationNodeCount(int count) { navigationNodeCount = count; }

   /**
    * @return The number of nodes for this tree.
    */
   public int getNodeCount() { return nodeCount; }
   /**
    * @param count
    * This will define the number of nodes for this tree.
    */
   public void setNodeCount(int count) { nodeCount = count; }
   /**
    * @return The number of nodes displayed
    */
   public int getNbNodesDisplayed() { return nbNodesDisplayed; }
   /**
    * @param count
    * This will define the number of nodes displayed
    */
   public void setNbNodesDisplayed(int count) { nbNodesDisplayed = count; }

   /**
    * @return The relative index for a scrollable menu.
    */
   public int getRelativeIndex() { return relativeIndex; }
   /**
    * @param index
    * This will define the relative index for a scrollable menu.
    */
   public void setRelativeIndex(int index) { relativeIndex = index; }

   /**
    * This method will return the image source of the action (Up arrow)
    * for this widget
    * @return String
    */
   public String getActionUpImageSource() { return actionUpImageSource; }
   /**
    * This method will return the image source of the action (Down arrow)
    * for this widget
    * @return String
    */
   public String getActionDownImageSource() { return actionDownImageSource; }
   /**
    * This method will return the image source of the action (Start arrow)
    * for this widget
    * @return String
    */
   public String getActionStartImageSource() { return actionStartImageSource; }
   /**
    * This method will return the image source of the action (End arrow)
    * for this widget
    * @return String
    */
   public String getActionEndImageSource() { return actionEndImageSource; }

   /**
    * This method will set the image source of the action for this widget.
    * (The action is for Up arrow)
    * @param source
    */
   public void setActionUpImageSource(String source, String tip)
   {
      // Each call adds a new arrow action under the fixed name UP; calling it twice leaves two
      // actions and name lookup returns the first one added.
      actionUpImageSource = source;
      WidgetAction upButton = new WidgetAction();
      // The arrow starts hidden; displayTreeArrows decides its visibility on every scrollable
      // paint.
      upButton.setActionType(WidgetAction.ICON);
      upButton.setVisible(false);
      upButton.setText(tip);
      upButton.setImageSource(getActionUpImageSource());
      upButton.setActionName(UP);
      upButton.addWidgetEventListener(this);
      addAction(upButton);
      // Turning scrolling on makes paint() fetch UP, DOWN, START and END by name; an arrow that
      // was never set is neither shown nor painted.
      setScrollable(true);
   }
   /**
    * This method will set the image source of the action for this widget.
    * (The action is for Down arrow)
    * @param source
    */
   public void setActionDownImageSource(String source, String tip)
   {
      actionDownImageSource = source;
      WidgetAction downButton = new WidgetAction();
      downButton.setActionType(WidgetAction.ICON);
      downButton.setVisible(false);
      downButton.setText(tip);
      downButton.setImageSource(getActionDownImageSource());
      downButton.setActionName(DOWN);
      downButton.addWidgetEventListener(this);
      addAction(downButton);
      setScrollable(true);
   }
   /**
    * This method will set the image source of the action for this widget.
    * (The action is for Start arrow)
    * @param source
    */
   public void setActionStartImageSource(String source, String tip)
   {
      actionStartImageSource = source;
      WidgetAction startButton = new WidgetAction();
      startButton.setActionType(WidgetAction.ICON);
      startButton.setVisible(false);
      startButton.setText(tip);
      startButton.setImageSource(getActionStartImageSource());
      startButton.setActionName(START);
      startButton.addWidgetEventListener(this);
      addAction(startButton);
      setScrollable(true);
   }
   /**
    * This method will set the image source of the action for this widget.
    * (The action is for End arrow)
    * @param source
    */
   public void setActionEndImageSource(String source, String tip)
   {
      actionEndImageSource = source;
      WidgetAction endButton = new WidgetAction();
      endButton.setActionType(WidgetAction.ICON);
      endButton.setVisible(false);
      endButton.setText(tip);
      endButton.setImageSource(getActionEndImageSource());
      endButton.setActionName(END);
      endButton.addWidgetEventListener(this);
      addAction(endButton);
      setScrollable(true);
   }

   /**
    * Set the command value for the bean.  In theory, this value shouldn't be
    * needed and is taken so that the selected item will change format
    * automatically.
    * @param command The command value
    */
   public void setCommandValue(String command) { commandValue = command; }

   /**
    * Set the orientation of the menu  for this bean
    * @param orientation
    */
   public void setMenuOrientation(int orientation)
   {
      // Any value other than VERTICAL or HORIZONTAL is ignored and the previous orientation is
      // kept.
      if (orientation != VERTICAL && orientation != HORIZONTAL)
         return;
      menuOrientation = orientation;
   }

   /**
    * @return - the URL of the image to use as the expanded menu
    */
   public String getExpandedImageSource()
   {
      return expandedImageSource;
   }

   /**
    * Set the URL of the image to use as the expanded menu
    * @param source
    */
   public void setExpandedImageSource(String source)
   {
      expandedImageSource = source;
   }

   /**
    * @return - the URL of the image to use as the collapsed menu
    */
   public String getCollapsedImageSource()
   {
      return collapsedImageSource;
   }

   /**
    * Set the URL of the image to use as the collapsed menu
    * @param source
    */
   public void setCollapsedImageSource(String source)
   {
      collapsedImageSource = source;
   }

   /**
    * Use to set whether the menu is scrollable or not. When you set the image
    * source of the Start, Up, Down or End action, the scrollable will be
    * automatically changed to true.
    * @param value
    */
   public void setScrollable(boolean value) { scrollable = value; }

   /**
    * @return
    * If true, you can add actions after displayNodeCount action have been added
    * and all the new actions will be sweeped after scrolling.
    */
   public boolean isScrollable() { return scrollable; }

   /**
    * Return the action with the given action name
    * @param actionName To use if the MenuWidgetAction need to go deeper in the TREE
    * use this format : parentActionName-childActionName
    * @return The WidgetAction
    */
   @Override
   public WidgetAction getAction(String actionName)
   {
      MenuWidgetAction mwa = null;
      Object o = null;

      // A dash at index 0 does not count as a separator, so a name starting with '-' is matched
      // whole.
      if (actionName.indexOf("-") > 0)
      {
         StringTokenizer st = new StringTokenizer(actionName, "-");
         String name = st.nextToken();
         // remain is everything after the first dash, so "a-b-c" looks up "a" here and passes
         // "b-c" down to that action.
         String remain = actionName.substring(name.length()+1, actionName.length());

         // The first segment must name a MenuWidgetAction; a plain WidgetAction fails the cast and
         // an unknown name gives null.
         WidgetAction parent = getAction(name);
         mwa = (parent == null) ? null : ((MenuWidgetAction)parent).getAction(remain);
      }
      else {
         boolean found = false;
         Enumeration e = getActions();

         while (!found && e.hasMoreElements())
         {
            o = e.nextElement();
            if (o instanceof MenuWidgetAction)
            {
               mwa = (MenuWidgetAction)o;
               // mwa holds the last MenuWidgetAction examined; it is cleared after the loop when
               // nothing matches, so the result is null for an unknown name.
               if (mwa.getActionName().equals(actionName))
                  found = true;
            }
            else
            {
               // Plain WidgetActions, such as the scroll arrows, match by name and return at once.
               WidgetAction wa = (WidgetAction)o;

               if (wa.getActionName().equals(actionName))
                  return wa;
            }
         }
         if (!found)
            mwa = null;
      }
      return mwa;
   }

   /**
    * Use to display the next nodes in the tree.
    */
   public void displayNextNodes()
   {
      // Advances by navigationNodeCount only while the new start stays below nodeCount; with 25
      // nodes and a step of 10, index 10 moves to 20, but index 20 stays.
      if (getRelativeIndex()+getNavigationNodeCount() < getNodeCount())
         setRelativeIndex(getRelativeIndex() + getNavigationNodeCount());
   }
   /**
    * Use to display the previous nodes in the tree.
    */
   public void displayPreviousNodes()
   {
      // Steps back by navigationNodeCount, clamping at 0; index 5 with step 10 becomes 0.
      if (getRelativeIndex()-getNavigationNodeCount() >= 0)
         setRelativeIndex(getRelativeIndex() - getNavigationNodeCount());
      else
         setRelativeIndex(0);
   }
   /**
    * Use to display the start nodes in the tree.
    */
   public void displayStartNodes()
   {
      setRelativeIndex(0);
   }
   /**
    * Use to display the end nodes in the tree.
    */
   public void displayEndNodes()
   {
      // With 25 nodes and a step of 10 this starts at 15; with fewer nodes than the step it goes
      // negative.
      setRelativeIndex(getNodeCount()-getNavigationNodeCount());
   }

   /**
    * This method paints the menu out to the screen.
    * @return The HTML to represent this structure
    */
   @Override
   public String paint()
   {
      StringBuffer sb = new StringBuffer();

      if (isScrollable())
      {
         sb.append(paintNodes());
      }
      else {
         // Counters are reset so each paint recounts the nodes that drawActions walks.
         setNodeCount(0);
         setNbNodesDisplayed(0);
         Enumeration e = getActions();

         while (e.hasMoreElements())
         {
            Object o = e.nextElement();
            if (o instanceof MenuWidgetAction)
            {
               MenuWidgetAction root = (MenuWidgetAction)o;

               sb.append("<table border=\"0\" bgcolor=\"" + getBackgroundColourAsString() + "\">\n");
               sb.append("<tr>\n");
               sb.append(paintNode(root, 0));
               sb.append("</tr>\n");
               sb.append(drawActions(root, 1));
               sb.append("</table>\n");
            }
         }
      }
      return sb.toString();
   }

   /**
    * The arrow action of the given name, or a hidden stand-in when that arrow was never set.
    */
   private WidgetAction getArrow(String name)
   {
      WidgetAction arrow = getAction(name);
      if (arrow == null)
      {
         arrow = new WidgetAction();
         arrow.setVisible(false);
      }
      return arrow;
   }

   private void displayTreeArrows()
   {
      // nodeCount here is the total counted by the drawScrollableActions walk in the same
      // paintNodes pass, so this must run after it.
      if (getRelativeIndex()+getNavigationNodeCount() >= getNodeCount())
      {
         getArrow(DOWN).setVisible(false);
         getArrow(END).setVisible(false);
      }
      else {
         getArrow(DOWN).setVisible(true);
         getArrow(END).setVisible(true);
      }
      if (getRelativeIndex() > 0)
      {
         getArrow(UP).setVisible(true);
         getArrow(START).setVisible(true);
      }
      else {
         getArrow(UP).setVisible(false);
         getArrow(START).setVisible(false);
      }
   }

   private String paintNodes()
   {
      StringBuffer sb = new StringBuffer();

      // nodeCount is rebuilt by the tree walk below and is what the scroll commands on the next
      // event compare against.
      setNodeCount(0);
      setNbNodesDisplayed(0);
      Enumeration e = getActions();

      while (e.hasMoreElements())
      {
         Object o = e.nextElement();
         if (o instanceof MenuWidgetAction)
         {
            MenuWidgetAction root = (MenuWidgetAction)o;

            sb.append("<table border=\"0\" bgcolor=\"" + getBackgroundColourAsString() + "\">\n");
            sb.append("<tr><td>\n");//comment this line if you want it horizontal
            sb.append("<table border=\"0\" bgcolor=\"" + getBackgroundColourAsString() + "\">\n");//comment this line if you want it horizontal
            sb.append("<tr>\n");
            sb.append(paintNode(root, 0));
            sb.append("</tr>\n");
            sb.append(drawScrollableActions(root, 1));
            sb.append("</table>\n");//comment this line if you want it horizontal
            sb.append("</td><td valign=\"top\">\n");//comment this line if you want it horizontal
            // Arrow visibility must be settled before paintTreeArrows reads it.
            displayTreeArrows();
            sb.append(paintTreeArrows());
            sb.append("</td></tr>\n");//comment this line if you want it horizontal
            sb.append("</table>\n");
         }
      }
      return sb.toString();
   }

   private String paintTreeArrows()
   {
      StringBuffer sb = new StringBuffer();

      sb.append("<table>\n");
      sb.append("<tr><td>"); //comment this line and the following if you want it horizontal
      if (getArrow(START).isVisible())
         sb.append(paintAction(getAction(START)));
      else
         sb.append("&nbsp;");
      sb.append("</td></tr>");
      sb.append("<tr><td>");
      if (getArrow(UP).isVisible())
         sb.append(paintAction(getAction(UP)));
      else
         sb.append("&nbsp;");
      sb.append("</td></tr>");
      sb.append("<tr><td>");
      if (getArrow(DOWN).isVisible())
         sb.append(paintAction(getAction(DOWN)));
      else
         sb.append("&nbsp;");
      sb.append("</td></tr>");
      sb.append("<tr><td>");
      if (getArrow(END).isVisible())
         sb.append(paintAction(getAction(END)));
      else
         sb.append("&nbsp;");
      sb.append("</td></tr>");
      sb.append("</table>\n");

      return sb.toString();
   }

   /**
    * Draws expanded descendants in depth-first order, counting each visible row in nodeCount; only
    * rows from relativeIndex up to displayNodeCount rows later get content, others get empty cells
    * so the row count stays fixed.
    */
   private String drawScrollableActions(MenuWidgetAction parent, int level)
   {
      StringBuffer sb = new StringBuffer();

      if (parent.isExpanded())
      {
         Enumeration e = parent.getActions();

         while (e.hasMoreElements())
         {
            sb.append("<tr>\n");
            MenuWidgetAction mwa = (MenuWidgetAction)e.nextElement();
            // Rows before relativeIndex are left empty; the row exactly at relativeIndex is drawn
            // and restarts the displayed count at 0.
            if (getNodeCount() <= getRelativeIndex())
            {
               if (getNodeCount() == getRelativeIndex())
               {
                  setNbNodesDisplayed(0);
                  sb.append(paintNode(mwa, level));
               }
               else {
                  //comment the next two if you want it displayed horizontally
                  sb.append("<td valign=\"top\">\n");
                  sb.append("</td>\n");
                  sb.append("<td valign=\"top\">\n");
                  sb.append("</td>\n");
               }
            }
            else {
               if (getNbNodesDisplayed() < getDisplayNodeCount())
                  sb.append(paintNode(mwa, level));
               else {
                  //comment the next two if you want it displayed horizontally
                  sb.append("<td valign=\"top\">\n");
                  sb.append("</td>\n");
                  sb.append("<td valign=\"top\">\n");
                  sb.append("</td>\n");
               }
            }
            sb.append("</tr>\n");
            // The count is raised after drawing, so the row at relativeIndex becomes row 1 and
            // displayNodeCount rows are drawn in total, for example 15 rows from index 10 through
            // 24.
            setNbNodesDisplayed(getNbNodesDisplayed()+1);
            setNodeCount(getNodeCount()+1);
            // Children of a node are counted right after it, so expanding a node shifts the
            // positions of every later row.
            if (mwa.isExpanded())
               sb.append(drawScrollableActions(mwa, level+1));
         }
      }
      return sb.toString();
   }

   /**
    * Draws every expanded descendant with no windowing; counters are still kept so getNodeCount
    * reflects the visible rows.
    */
   private String drawActions(MenuWidgetAction parent, int level)
   {
      StringBuffer sb = new StringBuffer();

      if (parent.isExpanded())
      {
         Enumeration e = parent.getActions();

         while (e.hasMoreElements())
         {
            sb.append("<tr>\n");
            MenuWidgetAction mwa = (MenuWidgetAction)e.nextElement();

            sb.append(paintNode(mwa, level));
            sb.append("</tr>\n");
            setNbNodesDisplayed(getNbNodesDisplayed()+1);
            setNodeCount(getNodeCount()+1);

            if (mwa.isExpanded())
               sb.append(drawActions(mwa, level+1));
         }
      }
      return sb.toString();
   }

   private String paintNode(MenuWidgetAction mwa, int level)
   {
      StringBuffer sb = new StringBuffer();

      //comment the next two if you want it displayed horizontally
      sb.append("<td valign=\"top\">\n");
      sb.append("</td>");

      sb.append("<td>");
      // Two non-breaking spaces per level give the indent; level 0 is the root row.
      for (int i=0; i<level; i++)
         sb.append("&nbsp;&nbsp;");

      if (mwa.isExpandable())
      {
         if (mwa.isExpanded())
            sb.append("<img src=\"" + getExpandedImageSource() + "\">\n");
         else
            sb.append("<img src=\"" + getCollapsedImageSource() + "\">\n");
      }
      else
         sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");

      if (mwa.hasStyle())
      {
         // Selection compares the last command with the dashed full name, which is the same form
         // the click handlers below submit.
         if (commandValue.equals(mwa.getFullActionName()))
            mwa.setStyle(mwa.getSelectedStyle());
         else
            mwa.setStyle(mwa.getNotSelectedStyle());
      }

      if (mwa.hasIcon())
         sb.append(paintAction(mwa.getIcon()));


      // This is a sub action of type button:
      if (mwa.getActionType() == WidgetAction.BUTTON)
      {
         sb.append("<input type=\"button\" style=\"font-size: " + mwa.getFontSize() + "pt; " +
            "color: " + mwa.getFontColourAsString() + "; " +
            "font-face: " + mwa.getFontFace() + "\" " +
            "value=\"" + mwa.getText() +
         	"\" onmouseup=\"submitWidgetForm('" + getFullBeanName() + "." + mwa.getFullActionName() + "', null)\">\n");
      }
      // This is a sub action of type image:
      else
         if (mwa.getActionType() == WidgetAction.IMAGE)
         {
            sb.append("<input type=\"image\" style=\"font-size: " + mwa.getFontSize() + "pt; " +
	           "color: " + mwa.getFontColourAsString() + "; " +
	           "font-face: " + mwa.getFontFace() + "\" " +
	           "onmouseup=\"submitWidgetForm('" + getFullBeanName() + "." + mwa.getFullActionName() + "', null)\" " +
	           "alt=\"" + mwa.getText() + "\" " +
	           "src=\"" + mwa.getImageSource() + "\" " +
	           "border=\"0\">\n");
         }
         else {
            if (mwa.hasStyle())
            {
                   sb.append("<a onmouseup=\"submitWidgetForm('" + getFullBeanName() + "." + mwa.getFullActionName() + "', null)\">");
                   // The style string is inserted as raw attributes of the font tag.
                   sb.append("<font " + mwa.getStyle() + ">");
            }
            else {
                   sb.append("<a style=\"font-size: " + mwa.getFontSize() + "pt; " +
                      "color: " + mwa.getFontColourAsString() + "; " +
                      "font-face: " + mwa.getFontFace() + "\" " +
                      "onmouseup=\"submitWidgetForm('" + getFullBeanName() + "." + mwa.getFullActionName() + "', null)\">");
            }
            sb.append(mwa.getText());
            if (mwa.hasStyle())
               sb.append("</font>\n");

            sb.append("</a>");
         }
      sb.append("</td>");
      return sb.toString();
   }

   // This indicates the orientation of the menu
   private int menuOrientation = VERTICAL;

   // The images
   private String collapsedImageSource = "";
   private String expandedImageSource = "";

   // The command
   private String commandValue = "";
   private int nbNodesDisplayed = 0;
   /**
    * Defaults: 15 rows shown at once, scrolled 10 at a time.
    */
   private int displayNodeCount = 15;
   private int navigationNodeCount = 10;
   private int relativeIndex = 0;
   private int nodeCount = 0;

   // arrow configuration
   private String actionUpImageSource = new String();
   private String actionDownImageSource = new String();
   private String actionStartImageSource = new String();
   private String actionEndImageSource = new String();

   private boolean scrollable = false;
}
