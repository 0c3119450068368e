/*
 * Binds a list of Visit records into rows of the debug layout, showing each record's coordinates,
 * accuracy, altitude, bearing and creation time. Each row also shows the distance in metres to the
 * record after it, and the time text is colored by the record's detected activity.
 * onCreateViewHolder stores the parent's context, which onBindViewHolder then uses to look up
 * colors, so binding relies on a holder having been created first. Every row gets the same no-op
 * click listener, with its Visit as the view tag.
 */
package app.ui.debug;

import android.content.Context;
import android.content.res.ColorStateList;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.DetectedActivity;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.visit.Visit;

import net.lanvefen.android.visitrange.R;
import net.lanvefen.android.visitrange.ui.debug.DebugFragment;

/**
 * RecyclerView adapter that displays a list of {@link Visit}.
 */
public final class VisitAdapter extends RecyclerView.Adapter {

    /**
     * Set from the parent in onCreateViewHolder and null until the first holder is created.
     */
    public Context context;
    /**
     * Rows are read from this list by position, so the adapter must be notified after the list
     * changes or positions go stale.
     */
    public List<Visit> mValues;
    public final SimpleDateFormat dateFormat;
    public final View.OnClickListener clickListener;

    public VisitAdapter(List<Visit> mValues, DebugFragment.OnListFragmentInteractionListener mListener) {
        this.mValues = mValues;
        // Formats hour:minute:second, then a newline, then month/day, so the time column spans two
        // lines, using the device's default locale.
        dateFormat = new SimpleDateFormat("HH:mm:ss\nMM/dd", Locale.getDefault());
        // Item clicks are not handled.
        clickListener = view -> { };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_debug, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        Visit item = mValues.get(position);

        holder.latitudeView.setText(String.valueOf(item.latitude));
        holder.longitudeView.setText(String.valueOf(item.longitude));
        holder.accuracyView.setText(String.valueOf(item.accuracy));
        holder.altitudeView.setText(String.valueOf(item.altitude));
        holder.bearingView.setText(String.valueOf(item.bearing));
        holder.dateView.setText(dateFormat.format(item.cDate));
        // Shows the distance to the next item in the list. The last row has no next item, so its
        // distance text is cleared.
        if (position + 1 < getItemCount()) {
            Visit next = mValues.get(position + 1);
            // distanceBetween writes the distance in metres to results[0]. The second slot receives
            // the initial bearing, which is not read here.
            float[] results = {0f, 0f};
            Location.distanceBetween(item.latitude, item.longitude, next.latitude, next.longitude, results);
            // The raw float is shown without rounding or a unit, for example 12.345678.
            holder.diffView.setText(String.valueOf(results[0]));
        } else {
            holder.diffView.setText("");
        }
        // A missing activity falls through to the default color
        switch (item.activity == null ? -1 : item.activity) {
            case DetectedActivity.IN_VEHICLE:
                // Each known activity maps to its own heatmap color, stepping down from heatmap_28
                // for vehicle to heatmap_22 for running.
                holder.dateView.setTextColor(context.getResources().getColor(R.color.heatmap_28));
                break;
            case DetectedActivity.ON_BICYCLE:
                holder.dateView.setTextColor(context.getResources().getColor(R.color.heatmap_27));
                break;
            case DetectedActivity.ON_FOOT:
                holder.dateView.setTextColor(context.getResources().getColor(R.color.heatmap_26));
                break;
            case DetectedActivity.STILL:
                holder.dateView.setTextColor(context.getResources().getColor(R.color.heatmap_25));
                break;
            case DetectedActivity.TILTING:
                holder.dateView.setTextColor(context.getResources().getColor(R.color.heatmap_24));
                break;
            case DetectedActivity.WALKING:
                holder.dateView.setTextColor(context.getResources().getColor(R.color.heatmap_23));
                break;
            case DetectedActivity.RUNNING:
                holder.dateView.setTextColor(context.getResources().getColor(R.color.heatmap_22));
                break;
            default:
                // Restores the colors captured from the distance view, so a recycled holder does
                // not keep the activity color of the item it showed before.
                holder.dateView.setTextColor(holder.diffTextColors);
                break;
        }
        // The tag carries the bound Visit, so a click handler can tell which record the row shows.
        holder.mView.setTag(item);
        holder.mView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView latitudeView;
        public final TextView longitudeView;
        public final TextView accuracyView;
        public final TextView altitudeView;
        public final TextView bearingView;
        public final TextView dateView;
        public final TextView diffView;
        /**
         * Captured at creation, before any activity color is applied, and used as the fallback
         * color for dateView.
         */
        public final ColorStateList diffTextColors;

        public ViewHolder(View mView) {
            super(mView);
            this.mView = mView;
            latitudeView = this.mView.findViewById(R.id.item_latitude);
            longitudeView = this.mView.findViewById(R.id.item_longitude);
            accuracyView = this.mView.findViewById(R.id.item_accuracy);
            altitudeView = this.mView.findViewById(R.id.item_altitude);
            bearingView = this.mView.findViewById(R.id.item_bearing);
            dateView = this.mView.findViewById(R.id.item_cdate);
            diffView = this.mView.findViewById(R.id.item_diff);
            diffTextColors = diffView.getTextColors(); // 2色テキスト用
        }

        @Override
        public String toString() {
            // Appends the shown date text to the default holder description.
            return super.toString() + " '" + dateView.getText() + "'";
        }
    }
}
