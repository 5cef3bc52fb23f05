/*
 * Lets the user edit a display name and hands the result back to the caller through the activity
 * result. Nothing is saved or sent from this page.
 */
package com.velmezo.cn.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmezo.cn.R;
import com.velmezo.cn.util.BaseActivity;

/**
 * Edits the name given in the "name" extra. Save returns result 18 with the trimmed text in
 * "new_name"; an empty name is refused. Back returns without a result.
 */
public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {
    final static int RESULT_NAME_CHANGED = 18;

    private ImageView mChangeNameExit;
    private TextView mChangeNameSave;
    private EditText mChangeNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name);

        mChangeNameExit = findViewById(R.id.mChangeNameExit);
        mChangeNameSave = findViewById(R.id.mChangeNameSave);
        mChangeNameEdit = findViewById(R.id.mChangeNameEdit);

        // Without the extra, the field starts empty. With it, the cursor is placed after the given
        // name, so typing appends to it.
        String name = getIntent().getStringExtra("name");
        if (name != null) {
            mChangeNameEdit.setText(name);
            mChangeNameEdit.setSelection(name.length());
        }

        mChangeNameExit.setOnClickListener(this);
        mChangeNameSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mChangeNameExit) {
            finish();
        } else if (v.getId() == R.id.mChangeNameSave) {
            // The text is trimmed before the check, so a name made only of spaces counts as empty.
            // Leading and trailing spaces are never returned; for example, "  abc " comes back as
            // "abc".
            String newName = mChangeNameEdit.getText().toString().trim();
            if (newName.length() == 0) {
                Toast.makeText(this, R.string.own_change_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            data.putExtra("new_name", newName);
            // The caller receives 18 only on this path. Back and the system back key finish with
            // no result set.
            setResult(RESULT_NAME_CHANGED, data);
            finish();
        }
    }
}
