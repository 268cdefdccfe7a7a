/*
 * Click listener tied to one slot of a week's date array. On a click it passes that slot's date to
 * the fragment's date-selected listener.
 */
package ui.week;

import android.view.View;

import com.galvoria.client.ui.weekcalendar.WeekFragment;

/**
 * Reports the clicked day to the fragment's date listener.
 */
public final class DayClickListener implements View.OnClickListener {

  public final WeekFragment.DateHolder dateHolder;
  public final int index;

  public DayClickListener(WeekFragment.DateHolder dateHolder, int index) {
    this.dateHolder = dateHolder;
    this.index = index;
  }

  @Override
  public final void onClick(View v) {
    // The array and listener are read at click time, so any later changes are seen; index must lie
    // within dates.
    dateHolder.fragment.dateSelectedListener
            .onDateSelected(dateHolder.dates[index]);
  }
}
