package com.branoro.schedule.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.branoro.schedule.R;
import com.branoro.schedule.adapter.PersonAdapter;
import com.branoro.schedule.rest.result.PersonResult;
import com.drarezo.base.BaseActivity;

import java.util.ArrayList;

/**
 * The participants of a meeting, by the ids in the "jids" extra.
 */
public class PersonListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_list);
        PersonAdapter adapter = new PersonAdapter(this);
        ArrayList<String> jids = getIntent().getStringArrayListExtra("jids");
        if (jids != null) {
            for (String jid : jids) {
                PersonResult person = new PersonResult();
                person.icon = jid;
                person.name = jid;
                adapter.add(person);
            }
        }
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
    }
}
