/*
 * Lets the user create daily reminders. The adapter loads and shows the saved ones. The Add button
 * opens a time picker preset to the current time. Its callback builds an Alarm from the title
 * field and the chosen time and hands it to the adapter, which saves, arms and lists it. If the
 * picker is dismissed without a time, nothing is stored or armed.
 */
package com.raltalix.meditation.sounds.Reminder;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.raltalix.meditation.sounds.R;

import java.util.Calendar;

/**
 * The reminder screen: the saved daily reminders, a title field and a button that asks for the
 * time and then adds the reminder.
 */
public class AlarmMe extends AppCompatActivity {

    ListView alarmList;
    EditText edtTitle;
    Button btnAdd;
    AlarmListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_me);

        alarmList = (ListView) findViewById(R.id.alarm_list);
        edtTitle = (EditText) findViewById(R.id.alarm_title);
        btnAdd = (Button) findViewById(R.id.alarm_add);

        // Also arms the saved reminders again; FLAG_UPDATE_CURRENT makes that harmless.
        adapter = new AlarmListAdapter(this);
        alarmList.setAdapter(adapter);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read when the button is pressed, so the picker opens at the current hour and
                // minute.
                Calendar now = Calendar.getInstance();
                // The last constructor argument follows the device's 12/24-hour setting; hourOfDay
                // still arrives as 0-23 either way.
                new TimePickerDialog(AlarmMe.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        try {
                            // Read at the moment a time is chosen; blank or whitespace-only input
                            // such as "   " trims to empty and becomes "Meditation".
                            String title = edtTitle.getText().toString().trim();
                            if (title.length() == 0) {
                                title = "Meditation";
                            }
                            Alarm alarm = new Alarm(AlarmMe.this);
                            alarm.setTitle(title);
                            alarm.setTime(hourOfDay, minute);
                            adapter.add(alarm);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(AlarmMe.this)).show();
            }
        });
    }
}
