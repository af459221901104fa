/*
 * Lets the user pick one date and returns it in milliseconds under the "date" extra with
 * RESULT_OK. The initially selected date comes from the "date" extra of the starting intent,
 * defaulting to the current time. Picking a date returns at once, with no confirmation step. Up
 * finishes without setting a result. The selectable range runs from 1 January, five years back, to
 * 1 January, six years ahead, both at midnight.
 */
package jp.calvavo.thebcm.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.timessquare.CalendarPickerView;

import app.common.LifecycleProtector;
import app.common.PrivacyProtector;

import java.util.Calendar;
import java.util.Date;

import jp.calvavo.thebcm.R;

/**
 * カレンダー選択画面
 *
 */
public class CalendarActivity extends AppCompatActivity {
    private LifecycleProtector lifecycleHelper = new PrivacyProtector();

    private void returnSelectedDate() {
        CalendarPickerView calendar = findViewById(R.id.calendar);
        // Read from the picker rather than from the listener's argument, so the returned value is
        // what the picker reports as selected.
        Date selectedDate = calendar.getSelectedDate();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("date", selectedDate.getTime());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        lifecycleHelper.attach(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        CalendarPickerView calendar = findViewById(R.id.calendar);

        // Moving back five years, then setting the day of year to 1 and clearing the time, gives
        // midnight on 1 January of that year.
        Calendar startCal = Calendar.getInstance();
        startCal.add(Calendar.YEAR, -5);
        startCal.set(Calendar.DAY_OF_YEAR, 1);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);
        startCal.set(Calendar.MILLISECOND, 0);

        Date startDate = startCal.getTime();
        Calendar endCal = Calendar.getInstance();
        // The same normalisation for the end of the range, six years ahead.
        endCal.add(Calendar.YEAR, 6);
        endCal.set(Calendar.DAY_OF_YEAR, 1);
        endCal.set(Calendar.HOUR_OF_DAY, 0);
        endCal.set(Calendar.MINUTE, 0);
        endCal.set(Calendar.SECOND, 0);
        endCal.set(Calendar.MILLISECOND, 0);

        Date endDate = endCal.getTime();

        // Without the extra, today is preselected.
        long initialMillis = getIntent().getLongExtra("date", System.currentTimeMillis());

        calendar.init(startDate, endDate).withSelectedDate(new Date(initialMillis));
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // Each selection ends the screen immediately with the chosen date.
                returnSelectedDate();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // No result is set, so the caller receives RESULT_CANCELED and keeps its date.
                finish();
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }
}
