package drawer;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import toggle.DrawerToggleHelper;

/**
 * Ties a DrawerLayout to the action bar: the home button shows the drawer icon, which slides with
 * the drawer, and opens or closes the start drawer.
 */
public class DrawerToggle implements DrawerToggleHelper {

  private final Activity activity;
  private final DrawerLayout drawerLayout;
  private final SlideDrawable slider;
  private final int openDrawerContentDescRes;
  private final int closeDrawerContentDescRes;

  /**
   * @param activity                  The activity whose action bar shows the indicator.
   * @param drawerLayout              The layout holding the start drawer.
   * @param drawerImageRes            The drawer icon.
   * @param openDrawerContentDescRes  Description of the "open drawer" action.
   * @param closeDrawerContentDescRes Description of the "close drawer" action.
   */
  public DrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
      int openDrawerContentDescRes, int closeDrawerContentDescRes) {
    this.activity = activity;
    this.drawerLayout = drawerLayout;
    this.slider = new SlideDrawable(activity.getDrawable(drawerImageRes));
    this.openDrawerContentDescRes = openDrawerContentDescRes;
    this.closeDrawerContentDescRes = closeDrawerContentDescRes;
  }

  @Override
  public void syncState() {
    boolean open = drawerLayout.isDrawerOpen(Gravity.START);
    slider.setOffset(open ? 1f : 0f);
    setIndicator(open);
  }

  @Override
  public boolean handleOptionsItem(MenuItem item) {
    if (item == null || item.getItemId() != android.R.id.home) {
      return false;
    }
    if (drawerLayout.isDrawerVisible(Gravity.START)) {
      drawerLayout.closeDrawer(Gravity.START);
    } else {
      drawerLayout.openDrawer(Gravity.START);
    }
    return true;
  }

  @Override
  public void onDrawerClosed(View drawerView) {
    slider.setOffset(0f);
    setIndicator(false);
  }

  @Override
  public void onDrawerOpened(View drawerView) {
    slider.setOffset(1f);
    setIndicator(true);
  }

  @Override
  public void onDrawerSlide(View drawerView, float slideOffset) {
    slider.setOffset(Math.min(1f, Math.max(0f, slideOffset)));
  }

  @Override
  public void onDrawerStateChanged(int newState) {
    // The indicator follows the slide offset and the open/closed events alone.
  }

  /**
   * Shows the drawer icon as the home indicator, described by the action the home button takes.
   */
  private void setIndicator(boolean open) {
    ActionBar actionBar = activity.getActionBar();
    actionBar.setHomeAsUpIndicator(slider);
    actionBar.setHomeActionContentDescription(open ? closeDrawerContentDescRes : openDrawerContentDescRes);
  }

  /**
   * The drawer icon, drawn shifted towards the start by up to a third of its width as the drawer
   * opens.
   */
  private static class SlideDrawable extends InsetDrawable {
    private float offset;

    SlideDrawable(Drawable icon) {
      super(icon, 0);
    }

    void setOffset(float offset) {
      this.offset = offset;
      invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
      canvas.save();
      canvas.translate(-offset * getBounds().width() / 3f, 0);
      super.draw(canvas);
      canvas.restore();
    }
  }
}
