/*
 * Binds one list row layout to typed view references: the inflate overloads build item_row and
 * pass its root to bind, which finds six descendant views by id and keeps them with the
 * LinearLayout root in an immutable object. bind is the only route to the private constructor, so
 * a binding exists only when all six were found; otherwise a NullPointerException names the first
 * missing id.
 */
package rs.digi.popis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import rs.digi.popis.R;

public final class ItemRowBinding implements ViewBinding {
    /**
     * bind casts its argument to LinearLayout, so the row layout's root must be one.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Fields are final and assigned only after bind has checked each for null.
     */
    @NonNull public final MaterialButton btnDec;
    @NonNull public final MaterialButton btnInc;
    @NonNull public final LinearLayout rowActions;
    @NonNull public final TextView rowQty;
    @NonNull public final TextView rowSub;
    @NonNull public final TextView rowTitle;

    private ItemRowBinding(
            @NonNull LinearLayout rootView,
            @NonNull MaterialButton btnDec,
            @NonNull MaterialButton btnInc,
            @NonNull LinearLayout rowActions,
            @NonNull TextView rowQty,
            @NonNull TextView rowSub,
            @NonNull TextView rowTitle) {
        this.rootView = rootView;
        this.btnDec = btnDec;
        this.btnInc = btnInc;
        this.rowActions = rowActions;
        this.rowQty = rowQty;
        this.rowSub = rowSub;
        this.rowTitle = rowTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemRowBinding inflate(@NonNull LayoutInflater inflater) {
        // Overload with no parent: the row is neither attached nor given layout parameters from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemRowBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps inflate returning the row itself instead of parent; parent only provides
        // layout parameters, and attaching is done below when requested.
        View root = inflater.inflate(R.layout.item_row, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemRowBinding bind(@NonNull View rootView) {
        // id tracks the id being looked up so the throw branch for whichever check failed can name
        // it; lookups run in the order shown and stop at the first missing view.
        int id;
        id = R.id.btnDec;
        MaterialButton btnDec = ViewBindings.findChildViewById(rootView, id);
        if (btnDec != null) {
            id = R.id.btnInc;
            MaterialButton btnInc = ViewBindings.findChildViewById(rootView, id);
            if (btnInc != null) {
                id = R.id.rowActions;
                LinearLayout rowActions = ViewBindings.findChildViewById(rootView, id);
                if (rowActions != null) {
                    id = R.id.rowQty;
                    TextView rowQty = ViewBindings.findChildViewById(rootView, id);
                    if (rowQty != null) {
                        id = R.id.rowSub;
                        TextView rowSub = ViewBindings.findChildViewById(rootView, id);
                        if (rowSub != null) {
                            id = R.id.rowTitle;
                            TextView rowTitle = ViewBindings.findChildViewById(rootView, id);
                            if (rowTitle != null) {
                                // Reached only when all six lookups found a view.
                                return new ItemRowBinding((LinearLayout) rootView, btnDec, btnInc, rowActions, rowQty, rowSub, rowTitle);
                            }
                            // Example: if btnDec, btnInc, rowActions and rowQty are found but
                            // rowSub is not, id holds R.id.rowSub, so the message ends with that
                            // id's resource name and rowTitle is never looked up.
                            throw new NullPointerException("Missing required view with ID: ".concat(
                                    rootView.getResources().getResourceName(id)));
                        } else throw new NullPointerException("Missing required view with ID: ".concat(
                                rootView.getResources().getResourceName(id)));
                    } else throw new NullPointerException("Missing required view with ID: ".concat(
                            rootView.getResources().getResourceName(id)));
                } else throw new NullPointerException("Missing required view with ID: ".concat(
                        rootView.getResources().getResourceName(id)));
            } else throw new NullPointerException("Missing required view with ID: ".concat(
                    rootView.getResources().getResourceName(id)));
        } else throw new NullPointerException("Missing required view with ID: ".concat(
                rootView.getResources().getResourceName(id)));
    }
}
