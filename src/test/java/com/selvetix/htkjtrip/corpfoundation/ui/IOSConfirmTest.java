package com.selvetix.htkjtrip.corpfoundation.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.selvetix.htkjtrip.corpfoundation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IOSConfirmTest {
    private final List<Object[]> clicks = new ArrayList<>();

    private final DialogInterface.OnClickListener record = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            clicks.add(new Object[]{dialog, which});
        }
    };

    private IOSConfirm.Builder builder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new IOSConfirm.Builder(activity).setMessage("Leave the app?");
    }

    @Test
    public void confirmCallsBackEachButtonWithTheDialog() {
        IOSConfirm dialog = builder().setPositiveButton("OK", record).setNegativeButton("Cancel", record).createConfirm();
        dialog.show();
        assertEquals("Leave the app?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.cancel_btn)).getText().toString());

        dialog.findViewById(R.id.cancel_btn).performClick();
        dialog.findViewById(R.id.confirm_btn).performClick();

        assertEquals(2, clicks.size());
        assertSame(dialog, clicks.get(0)[0]);
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicks.get(0)[1]);
        assertSame(dialog, clicks.get(1)[0]);
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicks.get(1)[1]);
        // the listeners decide about dismissing
        assertTrue(dialog.isShowing());
    }

    @Test
    public void alertHasOnlyThePositiveButton() {
        IOSConfirm dialog = builder().setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                record.onClick(d, which);
                d.dismiss();
            }
        }).createAlert();
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.single_line).getVisibility());

        dialog.findViewById(R.id.confirm_btn).performClick();

        assertEquals(1, clicks.size());
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicks.get(0)[1]);
        assertFalse(dialog.isShowing());
    }
}
