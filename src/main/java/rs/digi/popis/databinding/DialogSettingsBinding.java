/*
 * Binds the settings dialog layout to typed view references: either inflate overload builds the
 * dialog_settings layout and hands its root to bind, which finds eleven descendant views by id and
 * stores them with the root in one immutable object. Because bind is the only caller of the
 * private constructor, an instance exists only when every view was found; otherwise bind throws a
 * NullPointerException naming the first id it could not find. getRoot returns the ScrollView that
 * is the layout's root.
 */
package rs.digi.popis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import rs.digi.popis.R;

public final class DialogSettingsBinding implements ViewBinding {
    /**
     * Root of the inflated layout; bind casts the view it receives to ScrollView, so a root of any
     * other type fails there with ClassCastException.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull public final MaterialButton btnClearCatalog;
    @NonNull public final MaterialButton btnFetchDigi;
    @NonNull public final MaterialButton btnNewPopis;
    @NonNull public final MaterialButton btnSample;
    @NonNull public final TextView catalogStats;
    @NonNull public final EditText inApiBase;
    @NonNull public final EditText inDatum;
    @NonNull public final EditText inLogin;
    @NonNull public final EditText inMagacin;
    @NonNull public final EditText inPass;
    @NonNull public final EditText inToken;

    /**
     * Private so that instances come only from bind, after all null checks have passed.
     */
    private DialogSettingsBinding(
            @NonNull ScrollView rootView,
            @NonNull MaterialButton btnClearCatalog,
            @NonNull MaterialButton btnFetchDigi,
            @NonNull MaterialButton btnNewPopis,
            @NonNull MaterialButton btnSample,
            @NonNull TextView catalogStats,
            @NonNull EditText inApiBase,
            @NonNull EditText inDatum,
            @NonNull EditText inLogin,
            @NonNull EditText inMagacin,
            @NonNull EditText inPass,
            @NonNull EditText inToken) {
        this.rootView = rootView;
        this.btnClearCatalog = btnClearCatalog;
        this.btnFetchDigi = btnFetchDigi;
        this.btnNewPopis = btnNewPopis;
        this.btnSample = btnSample;
        this.catalogStats = catalogStats;
        this.inApiBase = inApiBase;
        this.inDatum = inDatum;
        this.inLogin = inLogin;
        this.inMagacin = inMagacin;
        this.inPass = inPass;
        this.inToken = inToken;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout parameters from a container and is
        // not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogSettingsBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated with attachToParent false so that the returned view is the
        // layout's own root rather than parent; parent still supplies layout parameters, and
        // attaching is done separately below.
        View root = inflater.inflate(R.layout.dialog_settings, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        // Attaching happens before bind, so with attachToParent true the returned binding's root
        // is already in parent's hierarchy.
        return bind(root);
    }

    @NonNull
    public static DialogSettingsBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup and read by the throw branches, so the exception
        // names the view that was missing; lookups run in the fixed order below and stop at the
        // first absent view.
        int id;
        id = R.id.btnClearCatalog;
        // findChildViewById yields null when rootView has no such descendant, and its generic
        // result is cast to the variable's type, so a view of another class under this id fails
        // with ClassCastException.
        MaterialButton btnClearCatalog = ViewBindings.findChildViewById(rootView, id);
        if (btnClearCatalog != null) {
            id = R.id.btnFetchDigi;
            MaterialButton btnFetchDigi = ViewBindings.findChildViewById(rootView, id);
            if (btnFetchDigi != null) {
                id = R.id.btnNewPopis;
                MaterialButton btnNewPopis = ViewBindings.findChildViewById(rootView, id);
                if (btnNewPopis != null) {
                    id = R.id.btnSample;
                    MaterialButton btnSample = ViewBindings.findChildViewById(rootView, id);
                    if (btnSample != null) {
                        id = R.id.catalogStats;
                        TextView catalogStats = ViewBindings.findChildViewById(rootView, id);
                        if (catalogStats != null) {
                            id = R.id.inApiBase;
                            EditText inApiBase = ViewBindings.findChildViewById(rootView, id);
                            if (inApiBase != null) {
                                id = R.id.inDatum;
                                EditText inDatum = ViewBindings.findChildViewById(rootView, id);
                                if (inDatum != null) {
                                    id = R.id.inLogin;
                                    EditText inLogin = ViewBindings.findChildViewById(rootView, id);
                                    if (inLogin != null) {
                                        id = R.id.inMagacin;
                                        EditText inMagacin = ViewBindings.findChildViewById(rootView, id);
                                        if (inMagacin != null) {
                                            id = R.id.inPass;
                                            EditText inPass = ViewBindings.findChildViewById(rootView, id);
                                            if (inPass != null) {
                                                id = R.id.inToken;
                                                EditText inToken = ViewBindings.findChildViewById(rootView, id);
                                                if (inToken != null) {
                                                    // Reached only when all eleven lookups returned a
                                                    // view.
                                                    return new DialogSettingsBinding((ScrollView) rootView, btnClearCatalog, btnFetchDigi, btnNewPopis, btnSample, catalogStats, inApiBase, inDatum, inLogin, inMagacin, inPass, inToken);
                                                }
                                                // Example: if btnClearCatalog through inLogin are
                                                // found but inMagacin is not, id still holds
                                                // R.id.inMagacin, so the message is the prefix
                                                // followed by that id's full resource name, and
                                                // inPass and inToken are never looked up.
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
