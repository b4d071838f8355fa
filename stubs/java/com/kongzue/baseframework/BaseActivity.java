// Stand-in for kongzue BaseFramework's BaseActivity (not served): @Layout, @BindView, the init order, toast and `back`.
package com.kongzue.baseframework;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.baseframework.interfaces.BindView;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;

import java.lang.reflect.Field;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract void initViews();

    public abstract void initDatas(JumpParameter parameter);

    public abstract void setEvents();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Layout layout = getClass().getAnnotation(Layout.class);
        if (layout != null) {
            setContentView(layout.value());
        }
        bindViews();
        // A view named "back" closes the screen unless the screen gives it another listener.
        int backId = getResources().getIdentifier("back", "id", getPackageName());
        View back = backId == 0 ? null : findViewById(backId);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        initViews();
        // This is always an empty JumpParameter here, whereas in BaseFramework it carries the
        // values the starting screen passed with jump().
        initDatas(new JumpParameter());
        setEvents();
    }

    private void bindViews() {
        for (Class<?> c = getClass(); c != BaseActivity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) continue;
                try {
                    field.setAccessible(true);
                    field.set(this, findViewById(bind.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public void toast(Object obj) {
        Toast.makeText(this, String.valueOf(obj), Toast.LENGTH_SHORT).show();
    }
}
