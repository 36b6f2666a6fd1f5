package com.selvetix.htkjtrip.model.protocol;

import com.selvetix.htkjtrip.model.dto.Contact;

/**
 * Outcome of the system contact picker.
 */
public interface OnPickListener {
    void onPickCancel();

    void onPickFinish(Contact contact);
}
