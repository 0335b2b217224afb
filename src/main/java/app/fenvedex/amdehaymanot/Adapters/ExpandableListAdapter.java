/*
 * Adapter for a two-level expandable list. headers gives the group order, and children maps each
 * header string to its topic strings, so every child lookup goes header position, then header
 * text, then topic list. Group and child rows reuse convertView when one is given, and header text
 * is set in bold. Ids are plain positions and not stable.
 */
package app.fenvedex.amdehaymanot.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import app.fenvedex.amdehaymanot.R;

/**
 * The teaching index: each header (list_group) opens its topics (list_item).
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> headers;
    /**
     * Keyed by header text, so two headers with identical text share one topic list.
     */
    private final HashMap<String, List<String>> children;

    public ExpandableListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no entry in the map shows as a group with zero topics instead of failing
        // the count.
        List<String> topics = children.get(headers.get(groupPosition));
        return topics == null ? 0 : topics.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are simply positions, so they change if headers are reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups (every group's first topic is 0), which is why
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only the first bind inflates list_group; later binds reuse the view the list passes
        // back.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.list_group, parent, false);
        TextView header = convertView.findViewById(R.id.lblListHeader);
        header.setTypeface(null, Typeface.BOLD);
        header.setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.list_item, parent, false);
        ((TextView) convertView.findViewById(R.id.lblListItem)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }
}
