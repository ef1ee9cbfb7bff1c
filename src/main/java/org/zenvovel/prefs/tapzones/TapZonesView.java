/*
 * Lets the user edit tap zones on a scaled preview of the screen: each zone is a center point with
 * an action, and the area nearest each center is drawn as a colored region. onTouchEvent turns a
 * still press into a tap (add a zone in adding mode, or open the zone's action menu) and a drag
 * into moving the nearest zone, with findFreePoint keeping centers apart and snapToGrid pulling
 * them onto the dot grid. Every change goes through onZonesChanged, which saves the list,
 * refreshes the host activity's menu and redraws. The activity flips adding and calls the grid,
 * reset and preset methods from its menu.
 */
package org.zenvovel.prefs.tapzones;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import app.list.Colors;
import app.list.Views;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.zenvovel.md.Attrs;
import org.zenvovel.md.Themes;

import r5.Strings;

import w5.ZoneAction;
import w5.ZoneConfig;
import w5.Zone;

import x3.PopupItem;
import x3.PopupMenu;

public class TapZonesView extends View {

  /**
   * Order matters: showZoneMenu uses each action's index here as its popup item id and maps the
   * chosen id back through getActions.
   */
  private static ZoneAction[] actionList = {
      ZoneAction.toggleBars,
      ZoneAction.pageBack,
      ZoneAction.pageForward,
      ZoneAction.none
  };

  static ZoneAction[] getActions() { return actionList; }

  /**
   * Zones being edited; replaced outright by setPredefined and resetZones, and changed in place by
   * adding, removing, moving and setAction.
   */
  private volatile List<Zone> zones;
  /**
   * Zones loaded from the saved config when the view was built; isModified compares against them
   * and resetZones restores from them.
   */
  private final List<Zone> defaultZones;

  /**
   * Number of grid dots per side; 7 gives 6 intervals, and 0 (grid off) disables both the dots and
   * snapping.
   */
  private volatile int gridSize = 7;

  /**
   * Set by the activity's Add item; the next successful tap places one zone and clears it.
   */
  volatile boolean adding = false;

  private Zone selected = null;
  /**
   * Pixel center of the selected zone at the moment it was selected; drag offsets are added to
   * this fixed base, not to the zone's current position.
   */
  private Point selectedPoint = null;
  private PointF touchDown;
  /**
   * Id of the pointer tracked for the current gesture, or -1 when none is.
   */
  private int pointerId = -1;

  private final Paint paint = new Paint();
  private final TextPaint textPaint = new TextPaint();

  public TapZonesView(Context context, AttributeSet attrs) {
    super(context, attrs);
    defaultZones = Zone.copyOf(ZoneConfig.get(context).getZones());
    zones = Zone.copyOf(defaultZones);
  }

  /**
   * Line a*x + b*y + c = 0 stored as (nx, ny, nd), with all three coefficients divided by the
   * length of the vector (x, y, d); scaling does not move the line.
   */
  private static class Line3 {
    private final float nx, ny, nd;

    Line3(float x, float y, float d) {
      float length = (float) Math.sqrt(x * x + y * y + d * d);
      nx = x / length;
      ny = y / length;
      nd = d / length;
    }

    PointF intersect(Line3 line) {
      // Cramer's rule on the two line equations; d is zero for parallel lines, which have no
      // single crossing, so null is returned.
      float d = nx * line.ny - ny * line.nx;
      return d != 0f ? new PointF(
          (ny * line.nd - line.ny * nd) / d,
          (line.nx * nd - line.nd * nx) / d
      ) : null;
    }

    /**
     * True when both points give values of the same sign in the line equation, or when either lies
     * within 0.001 of the line, so vertices lying on a bisector or border are kept.
     */
    boolean sameSide(PointF reference, PointF point) {
      float refValue = reference.x * nx + reference.y * ny + nd;
      float pointValue = point.x * nx + point.y * ny + nd;
      return (Math.abs(refValue) < 0.001) || (Math.abs(pointValue) < 0.001) || (refValue * pointValue >= 0f);
    }
  }

  private static class Edge {
    final PointF start, end;
    final ZoneAction action;

    private Edge(PointF start, PointF end, ZoneAction action) {
      this.start = start;
      this.end = end;
      this.action = action;
    }
  }

  private static void addEdge(PointF start, PointF end, ZoneAction action, ArrayList<Edge> edges) {
    for (int i = 0; i < edges.size(); ++i) {
      Edge e = edges.get(i);
      if (Zone.distance(start, e.end) < 1 && Zone.distance(end, e.start) < 1) {
        break;
      }
    }
    edges.add(new Edge(start, end, action));
  }

  // Region of the i-th center (in unit coordinates): points closer to it than to any other center
  private ArrayList<PointF> regionOf(ArrayList<PointF> centers, int i) {
    ArrayList<Line3> lines = new ArrayList<>();
    // Bisectors between this center and every other center bound its region; the center's own
    // entry, and any center at the same spot, gives null from lineThrough and is skipped.
    for (PointF c : centers) {
      Line3 line = lineThrough(centers.get(i), c);
      if (line != null) {
        lines.add(line);
      }
    }
    // These four lines are the borders x=0, y=0, x=1 and y=1 of the unit square, so regions are
    // clipped to the view.
    lines.add(new Line3(+1, 0, 0));
    lines.add(new Line3(0, +1, 0));
    lines.add(new Line3(+1, 0, -1));
    lines.add(new Line3(0, +1, -1));

    ArrayList<PointF> result = new ArrayList<>();
    // Each pairwise crossing is a candidate corner, kept only if it lies on the center's side of
    // every line and inside the unit square. Example: centers (0.25,0.5) and (0.75,0.5) give
    // bisector x=0.5, and region 0 keeps (0,0), (0,1), (0.5,0) and (0.5,1), while (1,0) and (1,1)
    // fail the bisector test.
    for (int i0 = 0; i0 < lines.size(); ++i0) {
      for (int i1 = i0 + 1; i1 < lines.size(); ++i1) {
        PointF p = lines.get(i0).intersect(lines.get(i1));
        if (p != null) {
          p.x += 0;
          p.y += 0;
          boolean farAway = false;
          Iterator<Line3> it = lines.iterator();
          while(it.hasNext()) {
            Line3 l = it.next();
            if (!l.sameSide(centers.get(i), p)) {
              farAway = true;
            }
          }
          if (p.x < 0 || p.y < 0 || p.x > 1 || p.y > 1) {
            farAway = true;
          }
          // contains uses PointF equality on exact coordinates, so a corner where three lines meet
          // is added once only when the computed values match exactly.
          if (!farAway && !result.contains(p)) {
            result.add(p);
          }
        }
      }
    }
    // Corners come out in pair order, not around the outline; convexHull orders them so the Path
    // traces a polygon.
    return convexHull(result);
  }

  /**
   * Monotone-chain hull: sorts points by x, then y, builds the lower chain left to right and the
   * upper chain right to left, popping the last point whenever it fails to make a strict turn. The
   * caller's list is sorted and reversed in place.
   */
  private static ArrayList<PointF> convexHull(ArrayList<PointF> points) {
    Collections.sort(points, new Comparator<PointF>() {
      @Override
      public int compare(PointF a, PointF b) {
        return comparePoints(a, b);
      }

      public int comparePoints(PointF a, PointF b) {
        float n0 = (Float.compare(a.x, b.x) == 0 ? a.y : a.x);
        float n1 = (Float.compare(a.x, b.x) == 0 ? b.y : b.x);
        return Float.compare(n0, n1);
      }
    });
    ArrayList<PointF> lower = new ArrayList<>();
    Iterator<PointF> it = points.iterator();
    while(it.hasNext()) {
      PointF p = it.next();
      // cross <= 0 pops collinear as well as clockwise points, so a straight run along a border
      // keeps only its end points.
      while (lower.size() >= 2 && cross(
          lower.get(lower.size() - 2),
          lower.get(lower.size() - 1),
          p) <= 0f) {
        lower.remove(lower.size() - 1);
      }
      lower.add(p);
    }
    ArrayList<PointF> upper = new ArrayList<>();
    Collections.reverse(points);
    it = points.iterator();
    while(it.hasNext()) {
      PointF p = it.next();
      while (upper.size() >= 2 && cross(
          upper.get(upper.size() - 2),
          upper.get(upper.size() - 1),
          p) <= 0f) {
        upper.remove(upper.size() - 1);
      }
      upper.add(p);
    }
    // The upper chain ends at the leftmost point, where the lower chain starts, so that point is
    // dropped before joining; empty input gives an empty list.
    if (!upper.isEmpty()) {
      upper.remove(upper.size() - 1);
    }
    upper.addAll(lower);
    return upper;
  }

  /**
   * z component of (b - a) x (c - a): positive when c lies counterclockwise of a->b, zero when
   * collinear. Example: a=(0,0), b=(1,0), c=(0,1) gives 1.
   */
  private static float cross(PointF a, PointF b, PointF c) {
    return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
  }

  enum ColorKind { fill, center, title }

  /**
   * Three shades per action: fill for its region, center for its dot, title for its label; any
   * action other than the three listed shares the last set.
   */
  private int colorFor(ZoneAction action, ColorKind kind) {
    int color = 0;
    switch (action) {
      case toggleBars:
        switch (kind) {
          case fill: color = 0x01579B; break;
          case center: color = 0x0277BD; break;
          case title: color = 0x0288D1; break;
        }
        break;
      case pageBack:
        switch (kind) {
          case fill: color = 0x827717; break;
          case center: color = 0x9E9D24; break;
          case title: color = 0xAFB42B; break;
        }
        break;
      case pageForward:
        switch (kind) {
          case fill: color = 0x1B5E20; break;
          case center: color = 0x2E7D32; break;
          case title: color = 0x388E3C; break;
        }
        break;
      default:
        switch (kind) {
          case fill: color = 0x37474F; break;
          case center: color = 0x455A64; break;
          case title: color = 0x546E7A; break;
        }
        break;
    }
    return Colors.opaque(color);
  }

  private void drawRegions(Canvas canvas) {
    ArrayList<Edge> edges = new ArrayList<>();
    ArrayList<PointF> centers = new ArrayList<>();
    // Centers stay in the zones' stored coordinates; regions are computed in the unit square and
    // scaled to pixels by width and height below.
    for (Zone z : zones) {
      centers.add(z.point);
    }
    for (int i = 0; i < zones.size(); ++i) {
      Path path = new Path();
      ArrayList<PointF> region = regionOf(centers, i);

      ArrayList<PointF> allPointsZoomed = new ArrayList<>();
      Iterator<PointF> it = region.iterator();
      while(it.hasNext()) {
        PointF p = it.next();
        allPointsZoomed.add(new PointF(p.x * getWidth(), p.y * getHeight()));
      }
      // A region with two or fewer corners has no area to fill, so it is skipped.
      if (allPointsZoomed.size() <= 2) {
        continue;
      }

      ZoneAction action = zones.get(i).action;

      PointF first = allPointsZoomed.get(0);
      // The Path visits corners in hull order and close() joins the last one back to the first.
      path.moveTo(first.x, first.y);
      it = allPointsZoomed.subList(1, allPointsZoomed.size()).iterator();
      while(it.hasNext()) {
        PointF point = it.next();
        path.lineTo(point.x, point.y);
        addEdge(first, point, action, edges);
      }
      path.close();

      paint.setColor(colorFor(action, ColorKind.fill));
      paint.setStyle(Paint.Style.FILL_AND_STROKE);
      paint.setStrokeWidth(2);
      canvas.drawPath(path, paint);

    }
  }

  private Zone zoneAt(PointF point) {
    // radius shrinks to each hit's distance, so the nearest center within 30 dp wins and none
    // within it gives null. Example: centers 20 dp and 10 dp away return the 10 dp one.
    float radius = dpToPx(30);
    Zone best = null;
    for (Zone z : zones) {
      PointF p = new PointF(z.getPoint(this));
      float distance = Zone.distance(p, point);
      if (distance < radius) {
        best = z;
        radius = distance;
      }
    }
    return best;
  }

  private PointF snapToGrid(PointF point) {
    // gridSize dots per side make gridSize-1 intervals; with the grid off (gridSize 0) or a
    // zero-sized view there is nothing to snap to and null is returned.
    float gridSlots = gridSize - 1;
    if (gridSlots <= 0) {
      return null;
    }
    int w = getWidth();
    int h = getHeight();
    if (w == 0 || h == 0) {
      return null;
    }
    // Rounds to the nearest grid line on each axis. Example: width 600, 6 intervals, x=190:
    // 190/600*6 = 1.9 rounds to 2, giving x=200; the result is used only if the grid point is
    // within 25 dp of the original.
    PointF gridPoint = new PointF(
        Math.round(point.x / w * gridSlots) / gridSlots * w,
        Math.round(point.y / h * gridSlots) / gridSlots * h);
    return Zone.distance(gridPoint, point) < dpToPx(25) ? gridPoint : null;
  }

  /**
   * Used by showZoneMenu so the last remaining toggle-bars zone can be neither removed nor given
   * another action.
   */
  private boolean hasSingleToggleBars() {
    int count = 0;
    for (Zone z : zones) {
      if (z.action == ZoneAction.toggleBars) {
        ++count;
      }
    }
    return count == 1;
  }

  private void moveSelected(PointF offset) {
    if (selected != null) {
      // offset is the finger's total movement since touch down, added to selectedPoint; the zone
      // moves only when findFreePoint finds a place for it, otherwise it stays put.
      PointF p = findFreePoint(
          new PointF(selectedPoint.x + offset.x, selectedPoint.y + offset.y),
          selected
      );
      if (p != null) {
        selected.setPoint(p, this);
        onZonesChanged();
      }
    }
  }

  private void selectAt(PointF point) {
    // With no zone within 30 dp of the point, selection stays empty and the drag does nothing.
    Zone zone = zoneAt(point);
    if (zone != null) {
      selected = zone;
      selectedPoint = zone.getPoint(this);
      postInvalidate();
    }
  }

  private void clearSelection() {
    selected = null;
    selectedPoint = null;
    invalidate();
  }

  private void onTap(PointF point) {
    // In adding mode the tap places one zone and leaves the mode; onZonesChanged then refreshes
    // the menu so Add shows again. A tap too close to another zone adds nothing and keeps adding
    // mode on.
    if (adding) {
      PointF p = findFreePoint(point, null);
      if (p != null) {
        ZoneAction action = Zone.defaultAction(zones, p, this);
        zones.add(new Zone(p, this, action));
        adding = false;
        onZonesChanged();
      }
    } else {
      // Outside adding mode a tap opens the menu of the nearest zone within 30 dp, if any.
      Zone z = zoneAt(point);
      if (z != null) {
        showZoneMenu(z);
      }
    }
  }

  private PointF findFreePoint(PointF point, Zone except) {
    // Simple check if point itself is free:
    // if it is, snap it to the grid when close enough and return.
    if (isFree(except, point)) {
      PointF gp = snapToGrid(point);
      return gp != null ? gp : point;
    }

    // Only if no free space at that place,
    // search the shortest path from existing zone to the point, and
    // find free point closest to the finger position along this path.
    Zone z = except;
    // When adding (except is null) there is no fallback search, so a crowded spot gives null.
    if (z != null) {
      Point center = z.getPoint(this);
      float dx = center.x - point.x;
      float dy = center.y - point.y;
      // Walks from the finger toward the zone's own center in as many steps as the smaller axis
      // distance and returns the first free spot, the one nearest the finger. Example: finger
      // (100,100), center (130,110): dx 30, dy 10, so 10 steps with candidates (100+3i, 100+i) for
      // i = 0..9.
      int steps = (int) Math.min(Math.abs(dx), Math.abs(dy));
      for (int i = 0; i < steps; ++i) {
        PointF candidate = new PointF(
            point.x + i * dx / steps,
            point.y + i * dy / steps);
        if (isFree(z, candidate)) {
          return candidate;
        }
      }
    }

    return null;
  }

  private boolean isFree(Zone except, PointF point) {
    // Points outside the view are never free; the edges themselves count as inside.
    if (point.x < 0 || point.x > getWidth() || point.y < 0 || point.y > getHeight()) {
      return false;
    }
    // Any other zone center within 40 dp makes the point occupied; the zone passed as except is
    // skipped so a dragged zone does not block itself.
    float dS = dpToPx(40);
    Iterator<Zone> it = zones.iterator();
    while(it.hasNext()) {
      Zone z = it.next();
      if (z.equals(except)) {
        continue;
      }
      if (Zone.distance(point, new PointF(z.getPoint(this))) <= dS) {
        return false;
      }
    }
    return true;
  }

  private void showZoneMenu(final Zone zone) {
    // Item ids: -2 is a notice shown for the last toggle-bars zone and does nothing when chosen,
    // -1 removes the zone, and 0 and up are indexes into getActions.
    PopupMenu menu = new PopupMenu(getContext(), 1);
    menu.setPrimary(Themes.getColor(getContext(), android.R.attr.colorPrimary));
    menu.setPrimaryDark(Themes.getColor(getContext(), android.R.attr.colorPrimaryDark));
    menu.setTextColor(Themes.getColor(getContext(), android.R.attr.textColorPrimary));
    if (zone.action == ZoneAction.toggleBars && hasSingleToggleBars()) {
      menu.addItem(new PopupItem(-2, getContext().getString(Strings.cannotRemoveZone)));
    } else {
      menu.addItem(new PopupItem(-1, getContext().getString(Strings.removeZone)));
      int index = 0;
      for (ZoneAction action : getActions()) {
        menu.addItem(new PopupItem(index++, getContext().getString(action.labelRes)));
      }
    }
    menu.setListener(new PopupMenu.Listener() {
      @Override
      public void onSelected(PopupItem item) {
        if (item.getId() == -1) {
          removeZone(zone);
        } else if (item.getId() >= 0) {
          setAction(zone, getActions()[item.getId()]);
        }
      }
    });
    menu.show(this, zone.getPoint(this));
  }

  // Perpendicular bisector of the segment between the two points
  private static Line3 lineThrough(PointF pointA, PointF pointB) {
    // Equal points have no bisector.
    if (pointA.equals(pointB)) {
      return null;
    }
    // Points P equally far from A and B satisfy (B-A)·P + (|A|²-|B|²)/2 = 0; A itself gives a
    // negative value, so its side is the negative one. Example: A=(0,0), B=(1,0) gives x - 0.5 =
    // 0.
    return new Line3(
        pointB.x - pointA.x,
        pointB.y - pointA.y,
        (pointA.x * pointA.x - pointB.x * pointB.x + pointA.y * pointA.y - pointB.y * pointB.y) / 2f
    );
  }

  private float dpToPx(float value) {
    // Example: density 2 makes 30 dp into 60 px.
    return value * getContext().getResources().getDisplayMetrics().density;
  }

  private void onZonesChanged() {
    // Every edit is saved at once; the options menu is rebuilt so Reset's enabled state and the
    // Add or Stop adding item follow the new state, and the view redraws.
    ZoneConfig.get(getContext()).save(zones);
    Activity activity = Views.getActivity(this);
    if (activity != null) {
      activity.invalidateOptionsMenu();
    }
    postInvalidate();
  }

  void removeZone(Zone zone) {
    zones.remove(zone);
    onZonesChanged();
  }

  boolean isModified() {
    // Compares the current list with the one loaded at construction, element by element through
    // Zone.equals.
    return !defaultZones.equals(zones);
  }

  public boolean isGridEnabled() {
    return gridSize > 1;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // The whole canvas is first filled with the theme's primary text color; regions, dots with
    // labels, and grid dots are drawn over it in that order.
    paint.setColor(Themes.getColor(getContext(), android.R.attr.textColorPrimary));
    paint.setStyle(Paint.Style.FILL);
    canvas.drawPaint(paint);

    drawRegions(canvas);

    for (Zone z : zones) {
      Point p = z.getPoint(this);
      // The selected zone's dot is drawn 1.5 times larger.
      float radius = (selected == z ? 1.5f : 1f) * dpToPx(15);
      paint.setColor(colorFor(z.action, ColorKind.center));
      paint.setStyle(Paint.Style.FILL);
      canvas.drawCircle(
          p.x,
          p.y,
          radius,
          paint
      );
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setTextSize(dpToPx(14));
      textPaint.setColor(colorFor(z.action, ColorKind.title));
      // Labels wrap at a quarter of the view width and sit 1.5 × 15 dp below the center, just
      // clear of an enlarged dot; save and restore undo the translate before the next zone.
      Layout l = new StaticLayout(
          getContext().getString(z.action.labelRes),
          textPaint,
          getWidth() / 4,
          Layout.Alignment.ALIGN_NORMAL,
          1,
          1,
          false
      );
      canvas.save();
      canvas.translate(p.x, p.y + 1.5f * dpToPx(15));
      l.draw(canvas);
      canvas.restore();
    }

    int slots = gridSize;
    if (slots > 1) {
      paint.setColor(Themes.getColor(getContext(), Attrs.gridDot));
      paint.setStyle(Paint.Style.FILL);
      float radius = dpToPx(3);
      for (int i = 0; i < slots; ++i) {
        for (int j = 0; j < slots; ++j) {
          // Dots sit at i/(slots-1) of each side with integer division; width 1000 and 7 slots put
          // them at x = 0, 166, 333, and so on up to 1000.
          canvas.drawCircle(getWidth() * i / (slots - 1), getHeight() * j / (slots - 1), radius, paint);
        }
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (MotionEventCompat.getActionMasked(event)) {
      case MotionEvent.ACTION_DOWN:
        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);
        // The press position is kept; drag offsets and the final tap both use it rather than the
        // release position.
        touchDown = new PointF(x, y);
        // Only the pointer at index 0 of the press is tracked; later pointers are ignored.
        pointerId = MotionEventCompat.getPointerId(event, 0);
        break;
      case MotionEvent.ACTION_MOVE: {
        if (pointerId != -1) {
          index = MotionEventCompat.findPointerIndex(event, pointerId);
          x = event.getX(index);
          y = event.getY(index);
          float dx = x - touchDown.x;
          float dy = y - touchDown.y;
          PointF p = new PointF(dx, dy);

          // Selection waits until the finger has moved 2 px on either axis, so a still press stays
          // a tap; the zone is picked at the press point, not the current one.
          if (selected == null && (Math.abs(dx) >= 2 || Math.abs(dy) >= 2)) {
            selectAt(touchDown);
          }
          moveSelected(p);
        }
        break;
      }
      // Lifting the tracked finger while others stay down ends the drag without a tap.
      case MotionEvent.ACTION_POINTER_UP:
        if (pointerId != -1) {
          int pointerIndex = MotionEventCompat.getActionIndex(event);
          int id = MotionEventCompat.getPointerId(event, pointerIndex);
          if (id == pointerId) {
            pointerId = -1;
            clearSelection();
          }
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        pointerId = -1;
        clearSelection();
        break;
      case MotionEvent.ACTION_UP:
        if (pointerId != -1) {
          index = MotionEventCompat.findPointerIndex(event, pointerId);
          x = event.getX(index);
          y = event.getY(index);
          // No selection means the finger never moved far enough to drag, so the release counts as
          // a tap at the press point.
          if (selected == null) {
            onTap(touchDown);
          }
          pointerId = -1;
          clearSelection();
        }
        break;
    }
    // Returning true for every event keeps the whole gesture coming to this view.
    return true;
  }

  public void setGridEnabled(boolean enabled) {
    // 7 dots per side when on; 0 turns off drawing and snapping alike.
    gridSize = enabled ? 7 : 0;
    postInvalidate();
  }

  public void setPredefined(ZoneConfig.Predefined type) {
    // Preset zones replace the list outright and are saved like any other edit.
    zones = type.createZones();
    onZonesChanged();
  }

  void resetZones() {
    // Also leaves adding mode, so the rebuilt menu shows Add again.
    zones = Zone.copyOf(defaultZones);
    adding = false;
    onZonesChanged();
  }

  void setAction(Zone zone, ZoneAction action) {
    // Saving and redrawing happen only when the action actually changes.
    if (zone.action != action) {
      zone.action = action;
      onZonesChanged();
    }
  }
}
