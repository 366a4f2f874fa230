/*
 * Stand-in for Adobe's Creative SDK image editor intent, which no registry serves: the intent it
 * builds opens StandInEditorActivity on the image. Only the members that the app calls.
 */
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;

public class AdobeImageIntent {

    public static class Builder {
        private final Context context;
        private Uri data;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(Uri data) {
            this.data = data;
            return this;
        }

        public Builder withToolList(ToolsFactory.Tools[] tools) {
            return this;
        }

        public Intent build() {
            return new Intent(context, StandInEditorActivity.class).setData(data);
        }
    }
}
