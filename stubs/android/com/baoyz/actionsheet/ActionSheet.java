package com.baoyz.actionsheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;

/**
 * Stand-in for the ActionSheet library, which no registry here serves: a list of buttons with a
 * cancel button, shown as a dialog at the bottom of the screen.
 */
public class ActionSheet {

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private boolean cancelled = true;

    /**
     * fragmentManager is ignored and the sheet is a plain AlertDialog. The baoyz ActionSheet
     * instead shows itself as a fragment added through this FragmentManager.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private String cancelButtonTitle;
        private String[] otherButtonTitles = {};
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            final ActionSheet sheet = new ActionSheet();
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setItems(otherButtonTitles, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sheet.cancelled = false;
                            if (listener != null) {
                                listener.onOtherButtonClick(sheet, which);
                            }
                        }
                    })
                    .setNegativeButton(cancelButtonTitle, null)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (listener != null) {
                                listener.onDismiss(sheet, sheet.cancelled);
                            }
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            return sheet;
        }
    }
}
