/*
 * Picks one value from a list of Condition objects by narrowing it through four filters in turn:
 * non-negative index, status 1, type 0, then the highest level. Each filter returns its input
 * unchanged when nothing passes, so no filter empties a non-empty list. The highest priority among
 * the survivors wins, with ties going to the later element, and an empty input gives an empty
 * string.
 */
package optimization;

import app.verify.log.Logger;

import model.Condition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConditionSelector {
  private List keepHighestLevel(List condition) {
    ArrayList list = new ArrayList();
    int limit = 0;
    Iterator iterator = condition.iterator();

    while (iterator.hasNext()) {
      Condition element = (Condition) iterator.next();

      // A new maximum discards what was kept, equal levels join it, and lower ones are logged and
      // skipped; for example, levels 2,1,3,3 keep both 3s. When all levels are negative nothing is
      // kept and the input comes back.
      if (element.getLevel() > limit) {
        list.clear();
        limit = element.getLevel();

      } else if (element.getLevel() != limit) {
        Logger.instance.logInfo("OptimizationCenter", "condition Low level");
        continue;
      }

      list.add(element);
    }

    return list.isEmpty() ? condition : list;
  }

  private List keepZeroType(List condition) {

    ArrayList list = new ArrayList();
    Iterator iterator = condition.iterator();

    while (iterator.hasNext()) {
      Condition element = (Condition) iterator.next();
      if (element.getType() == 0) list.add(element);
    }

    return list.isEmpty() ? condition : list;
  }

  private List keepStatusOne(List condition) {

    ArrayList list = new ArrayList();
    Iterator iterator = condition.iterator();

    while (iterator.hasNext()) {
      Condition element = (Condition) iterator.next();
      if (element.getStatus() == 1) list.add(element);
    }

    return list.isEmpty() ? condition : list;
  }

  private List keepNonNegative(List condition) {

    ArrayList list = new ArrayList();
    Iterator iterator = condition.iterator();

    while (iterator.hasNext()) {
      Condition element = (Condition) iterator.next();
      if (element.getIndex() > -1) list.add(element);
    }

    return list.isEmpty() ? condition : list;
  }

  public String selectBest(List condition) {

    // The innermost filter runs first, so the level test only sees what the other three let
    // through.
    condition = keepHighestLevel(keepZeroType(keepStatusOne(keepNonNegative(condition))));

    String candidate = "";
    int bestPriority = 0;

    if (condition.size() > 0) {
      Iterator iterator = condition.iterator();

      while (iterator.hasNext()) {
        Condition element = (Condition) iterator.next();

        // Because the test is >=, a later equal priority replaces an earlier one; when every
        // priority is negative nothing matches and the result stays empty.
        if (element.getPriority() >= bestPriority) {
          bestPriority = element.getPriority();
          candidate = element.getValue();
        }
      }
    }

    return candidate;
  }
}
