package app.bookview;

import app.selection.HitElement;

import entry.Listable;

/**
 * An action for one kind of entry (pluginType) that the reader runs on a selected or tapped
 * element. Subclasses give performAction, and may narrow isApplicable.
 */
public abstract class HighlightPlugin {
   protected final BookView view;
   public final Class<?> pluginType;

   protected HighlightPlugin(BookView view, Class<?> pluginType) {
      this.view = view;
      this.pluginType = pluginType;
   }

   /**
    * True for entries of pluginType.
    */
   protected boolean isApplicable(Listable entry) {
      // Instances of subclasses of pluginType match as well.
      return pluginType.isInstance(entry);
   }

   /**
    * The group holds the entry's screen rects (a list of Rect); it may be null.
    */
   protected abstract void performAction(Listable entry, Listable.Group group);

   public boolean appliesTo(Listable entry) {
      return isApplicable(entry);
   }

   /**
    * Runs the action on an entry appliesTo accepted.
    */
   public void run(Listable entry, Listable.Group group) {
      // Does not check applicability; callers check appliesTo first.
      performAction(entry, group);
   }

   /**
    * Runs the action on the hit's element when it applies, with the hit's rects as group.
    * Returns whether it ran.
    */
   public boolean runIfApplicable(HitElement hit) {
      if (!appliesTo(hit.element)) {
         return false;
      }
      // The hit itself is passed as the group, holding the element's rects.
      run(hit.element, hit);
      return true;
   }
}
