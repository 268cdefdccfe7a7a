package com.galvoria.client.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galvoria.client.R;

import evlaria.content.polling.FutureTasksListener;
import evlaria.models.tasks.Task;

import java.util.List;

/** The driver's orders planned for later, fetched from the server once the shift is on. */
public class FutureTasksActivity extends CustomBarActivity implements FutureTasksListener {
    public static final int REQUEST_CODE_FUTURE_TASKS = 4201;
    public ListView futureTasksList;
    public ProgressBar progressView;
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future_tasks);
        futureTasksList = findViewById(R.id.future_tasks_list);
        progressView = findViewById(R.id.future_tasks_progress);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        futureTasksList.setAdapter(adapter);
        futureTasksList.setEmptyView(findViewById(R.id.future_tasks_empty));
        doWhenOnShift(new FetchFutureTasksAction(this));
    }

    public void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFutureTasksFetched(@NonNull List<Task> tasks) {
        showProgress(false);
        adapter.clear();
        for (Task task : tasks) {
            adapter.add(task.getTitle());
        }
    }

    @Override
    public void onFutureTasksFailed() {
        showProgress(false);
        adapter.clear();
    }
}
