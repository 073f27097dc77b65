package com.brivelio.ta.servlet.widget;

import com.brivelio.ta.util.LogUtils;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * <p>Description: <P>This object will define the action for a menu widget.
 * It can hold sub actions to build a menu tree.
 * </p>
 */
public class MenuWidgetAction extends WidgetAction implements Serializable
{
   static final Logger logger = Logger.getLogger(LogUtils.loggerName(MenuWidgetAction.class.getName()));

   // This is the collection of sub menu
   private Vector actionList = new Vector();
   private boolean expanded = false;
   private boolean hasIcon = false;
   private WidgetAction actionIcon = null;

   // This is the pointer to the parent action to create the tree structure
   protected MenuWidgetAction parentAction = null;

   /**
    * Constructor
    */
   public MenuWidgetAction() {}

   /**
    * Builds the full name of this action by joining the names of its parent
    * actions with '-'.
    * @return the full widget name
    */
   public final String getFullActionName()
   {
      // Recurses to the root so a child of "a" named "b" reports "a-b"; names containing '-' would
      // split wrongly on lookup.
      if (parentAction != null)
         return parentAction.getFullActionName() + "-" + getActionName();
      return getActionName();
   }

   @Override
   public String toString() { return super.toString(); }

   /**
    * Check to see if this action has expanded its sub routes
    */
   public boolean isExpanded() { return expanded; }

   /**
    * Change the expanded state of this action
    * @param expand
    */
   public void setExpanded(boolean expand) { expanded = expand; }

   /**
    * Set the icon for this menu item. An image action is created that carries
    * the action info and the event listeners of this action.
    * @param source The string representation of the image source
    * @throws Exception If the icon action could not be set up
    */
   public void setIcon(String source) throws Exception
   {
      try {
         WidgetAction wa = new WidgetAction();

         wa.setClicked(false);
         wa.setActionInfo(getActionInfo());
         // The icon carries this action's full dashed name so a click on it can be tied back to
         // this menu item.
         wa.setIconActionName(getFullActionName());

         wa.setActionType(WidgetAction.ICON);

         wa.setImageSource(source);
         // Listeners are copied at this moment; ones added to this action later do not reach the
         // icon.
         Vector listeners = getWidgetEventListeners();

         for (int i=0; i<listeners.size(); i++)
         {
            IWidgetEventListener iwel = (IWidgetEventListener)listeners.get(i);

            wa.addWidgetEventListener(iwel);
         }
         actionIcon = wa;
         hasIcon = true;
      }
      catch(Exception e)
      {
         // Only the message is kept; the original cause and stack are dropped.
         throw new Exception(e.getLocalizedMessage());
      }
   }

   /**
    * @return the action representing the icon to display next to this action
    */
   public WidgetAction getIcon() { return actionIcon; }
   /**
    * @return true if this action has an icon associated with it
    */
   public boolean hasIcon() { return hasIcon; }

   /**
    * @return If this action has sub actions on it
    */
   public boolean isExpandable()
   {
      return actionList.size() > 0;
   }

   /**
    * This will return all the sub actions associated with this action
    * @return The enumeration of actions (each element is a MenuWidgetAction)
    */
   public final Enumeration getActions()
   {
      return actionList.elements();
   }

   /**
    * This will return an action that is associated to this action
    * @param actionName The name of the action linked to this action, add '-' if
    * you want to reference a submenu. Example
    * getAction("parent-subAction") would return a subAction in the parent
    * @return The action matching the actionName (will return null if
    * nothing matches the actionName)
    */
   public final MenuWidgetAction getAction(String actionName)
   {
      boolean found = false;
      MenuWidgetAction action = null;

      if (actionName.indexOf("-") > 0)
      {
         StringTokenizer st = new StringTokenizer(actionName, "-");
         String name = st.nextToken();
         String remain = actionName.substring(name.length()+1, actionName.length());

         // An unknown first segment makes getAction(name) return null and null is then returned.
         action = getAction(name);
         if (action == null)
            return null;
         action = action.getAction(remain);
      }
      else {
         found = false;
         Enumeration e = getActions();

         while (!found && e.hasMoreElements())
         {
            action = (MenuWidgetAction)e.nextElement();

            // Each child is cast to MenuWidgetAction; a child name cannot match unless it equals
            // the segment exactly.
            if (action.getActionName().equals(actionName))
               found = true;
         }
         if (!found)
            return null;
      }
      return action;
   }

   /**
    * This will add an action to this action
    * @param widgetAction
    */
   public void addAction(MenuWidgetAction widgetAction)
   {
      // The same instance is never added twice, and adding sets this as its parent so its full
      // name is prefixed with this one's.
      if (!actionList.contains(widgetAction))
      {
         widgetAction.parentAction = this;// needed to build the full action name of the sub action
         actionList.add(widgetAction);
      }
   }

   /**
    * Remove an action from the list by name
    * @param actionName The name of the action to remove
    */
   public final void removeAction(String actionName)
   {
      // A dashed name is resolved through the tree, but removal is from this level's list only, so
      // only direct children are removed.
      MenuWidgetAction widgetAction = getAction(actionName);

      if (widgetAction != null)
      {
         actionList.remove(widgetAction);
      }
   }
}
