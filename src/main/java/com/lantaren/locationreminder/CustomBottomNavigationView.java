/*
 * Bottom navigation bar that keeps the selected tab index across saved-instance-state cycles.
 * Callers report the current tab through setSelectedTab. onSaveInstanceState stores that index in
 * a BottomNavSavedState that wraps the parent's state. onRestoreInstanceState unwraps it, restores
 * the parent state, and asks BottomNavigationViewHelper to select the stored item again.
 */
package com.lantaren.locationreminder;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.AbsSavedState;
import android.util.AttributeSet;

public class CustomBottomNavigationView extends BottomNavigationView {

    public CustomBottomNavigationView(Context context) {
        super(context);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Defaults to 0 and changes only through setSelectedTab, so the view does not follow taps by
     * itself; callers must keep it current.
     */
    private int selectedTab = 0;

    public void setSelectedTab(int position){
        selectedTab = position;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        BottomNavSavedState ss = new BottomNavSavedState(superState);
        ss.selectedPosition = selectedTab;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        // A state that is not ours, such as one saved by a plain BottomNavigationView, goes to the
        // parent unchanged and no tab is reselected.
        if (!(state instanceof BottomNavSavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        BottomNavSavedState ss = (BottomNavSavedState) state;
        // The parent state must be restored first, then the stored item reselected, so the
        // restored parent state does not undo the selection.
        super.onRestoreInstanceState(ss.getSuperState());
        BottomNavigationViewHelper.selectLaunchNavItem(this, ss.selectedPosition);
    }

    protected static class BottomNavSavedState extends AbsSavedState {

        public static final Parcelable.Creator<BottomNavSavedState> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<BottomNavSavedState>() {
            @Override public BottomNavSavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new BottomNavSavedState(in, loader);
            }

            @Override public BottomNavSavedState[] newArray(int size) {
                return new BottomNavSavedState[size];
            }
        });
        /**
         * This starting value of 1 is always overwritten, by onSaveInstanceState or by the parcel
         * constructor.
         */
        int selectedPosition = 1;

        public BottomNavSavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            // Reads the super state first and then the int, the same order writeToParcel writes
            // them; changing one order without the other would corrupt the parcel.
            selectedPosition = in.readInt();
        }

        public BottomNavSavedState(Parcelable superState) {
            super(superState);
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedPosition);
        }

    }
}
