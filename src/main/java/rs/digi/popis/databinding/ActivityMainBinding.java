/*
 * Finds the widgets of the activity_main layout and keeps each one in a typed final field, so
 * callers can use them without looking them up again. A caller uses one of the inflate overloads
 * or calls bind directly. Both inflate overloads end in bind, which searches the root view for
 * every required ID in a fixed order. bind either builds the holder or throws NullPointerException
 * naming the first ID it could not find. Fields are assigned once in the private constructor and
 * never change, and the root must be a FrameLayout because bind casts it to one.
 */
package rs.digi.popis.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import rs.digi.popis.R;

/**
 * Read-only holder for one inflated or bound layout instance. The constructor is private, so the
 * only ways to get an instance are bind and the two inflate methods, which means every instance
 * has passed bind's lookup of all its views.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot. It is the same object passed to bind, cast to
   * FrameLayout there.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like every public view field below, this is final and set once by the constructor. bind
   * refuses to construct when any of these views is missing, so none of them can be null.
   */
  @NonNull
  public final MaterialButton btnDodaj;

  @NonNull
  public final MaterialButton btnEmail;

  @NonNull
  public final MaterialButton btnExportCsv;

  @NonNull
  public final MaterialButton btnExportJson;

  @NonNull
  public final MaterialButton btnExportTxt;

  @NonNull
  public final MaterialButton btnImport;

  @NonNull
  public final MaterialButton btnIzvozTxt;

  @NonNull
  public final MaterialButton btnPaste;

  @NonNull
  public final MaterialButton btnPodesavanja;

  @NonNull
  public final MaterialButton btnPrepis;

  @NonNull
  public final MaterialButton btnRestore;

  @NonNull
  public final MaterialButton btnScan;

  @NonNull
  public final MaterialButton btnScanClose;

  @NonNull
  public final MaterialButton btnShare;

  @NonNull
  public final MaterialButton btnTorch;

  /**
   * One of three RecyclerView fields. bind only checks that it exists, so adapters and layout
   * managers must be set up by the caller.
   */
  @NonNull
  public final RecyclerView catalogList;

  @NonNull
  public final MaterialButton chipManjak;

  @NonNull
  public final MaterialButton chipNepopisani;

  /**
   * chipNepopisano and chipNepopisani are separate IDs, as are chipSve and chipSvi. Each one is
   * looked up and required on its own, so removing either one from the layout makes bind throw.
   */
  @NonNull
  public final MaterialButton chipNepopisano;

  @NonNull
  public final MaterialButton chipPopisani;

  @NonNull
  public final MaterialButton chipRazlike;

  @NonNull
  public final MaterialButton chipSve;

  @NonNull
  public final MaterialButton chipSvi;

  @NonNull
  public final MaterialButton chipVanredno;

  @NonNull
  public final MaterialButton chipVisak;

  @NonNull
  public final EditText inBarkod;

  @NonNull
  public final EditText inDodaj;

  @NonNull
  public final EditText inIzvozIme;

  @NonNull
  public final EditText inPrepis;

  @NonNull
  public final EditText inScanQty;

  @NonNull
  public final EditText inSearchKatalog;

  @NonNull
  public final RecyclerView lastList;

  @NonNull
  public final LinearLayout panelKatalog;

  @NonNull
  public final LinearLayout panelPopis;

  @NonNull
  public final LinearLayout panelRezultat;

  @NonNull
  public final LinearLayout pnlCenaLag;

  /**
   * Typed as the CameraX PreviewView, so the layout element with this ID must be that class or a
   * subclass. Otherwise the assignment in bind fails with ClassCastException rather than the
   * missing-view error.
   */
  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final RecyclerView resultList;

  @NonNull
  public final FrameLayout scanOverlay;

  @NonNull
  public final TextView scanToast;

  @NonNull
  public final TextView selDatum;

  @NonNull
  public final TextView selKol;

  @NonNull
  public final TextView selNaziv;

  @NonNull
  public final TextView sessionInfo;

  @NonNull
  public final MaterialButton tabKatalog;

  @NonNull
  public final MaterialButton tabPopis;

  @NonNull
  public final MaterialButton tabRezultat;

  @NonNull
  public final TextView totals;

  @NonNull
  public final TextView txtBarkodOk;

  @NonNull
  public final TextView txtCena;

  @NonNull
  public final TextView txtJm;

  @NonNull
  public final TextView txtKolicina;

  @NonNull
  public final TextView txtLager;

  @NonNull
  public final TextView txtNaziv;

  @NonNull
  public final TextView txtSifra;

  @NonNull
  public final TextView txtSlogId;

  /**
   * Only stores its arguments and checks none of them. Non-null values are guaranteed only because
   * bind calls this after every lookup has succeeded. Any new field must be added here, to the
   * constructor call in bind, and to the lookup sequence, in matching positions.
   */
  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton btnDodaj,
      @NonNull MaterialButton btnEmail, @NonNull MaterialButton btnExportCsv,
      @NonNull MaterialButton btnExportJson, @NonNull MaterialButton btnExportTxt,
      @NonNull MaterialButton btnImport, @NonNull MaterialButton btnIzvozTxt,
      @NonNull MaterialButton btnPaste, @NonNull MaterialButton btnPodesavanja,
      @NonNull MaterialButton btnPrepis, @NonNull MaterialButton btnRestore,
      @NonNull MaterialButton btnScan, @NonNull MaterialButton btnScanClose,
      @NonNull MaterialButton btnShare, @NonNull MaterialButton btnTorch,
      @NonNull RecyclerView catalogList, @NonNull MaterialButton chipManjak,
      @NonNull MaterialButton chipNepopisani, @NonNull MaterialButton chipNepopisano,
      @NonNull MaterialButton chipPopisani, @NonNull MaterialButton chipRazlike,
      @NonNull MaterialButton chipSve, @NonNull MaterialButton chipSvi,
      @NonNull MaterialButton chipVanredno, @NonNull MaterialButton chipVisak,
      @NonNull EditText inBarkod, @NonNull EditText inDodaj, @NonNull EditText inIzvozIme,
      @NonNull EditText inPrepis, @NonNull EditText inScanQty, @NonNull EditText inSearchKatalog,
      @NonNull RecyclerView lastList, @NonNull LinearLayout panelKatalog,
      @NonNull LinearLayout panelPopis, @NonNull LinearLayout panelRezultat,
      @NonNull LinearLayout pnlCenaLag, @NonNull PreviewView previewView,
      @NonNull RecyclerView resultList, @NonNull FrameLayout scanOverlay, @NonNull TextView scanToast,
      @NonNull TextView selDatum, @NonNull TextView selKol, @NonNull TextView selNaziv,
      @NonNull TextView sessionInfo, @NonNull MaterialButton tabKatalog,
      @NonNull MaterialButton tabPopis, @NonNull MaterialButton tabRezultat, @NonNull TextView totals,
      @NonNull TextView txtBarkodOk, @NonNull TextView txtCena, @NonNull TextView txtJm,
      @NonNull TextView txtKolicina, @NonNull TextView txtLager, @NonNull TextView txtNaziv,
      @NonNull TextView txtSifra, @NonNull TextView txtSlogId) {
    // Assignment order has no effect: these are plain field writes with no side effects.
    this.rootView = rootView;
    this.btnDodaj = btnDodaj;
    this.btnEmail = btnEmail;
    this.btnExportCsv = btnExportCsv;
    this.btnExportJson = btnExportJson;
    this.btnExportTxt = btnExportTxt;
    this.btnImport = btnImport;
    this.btnIzvozTxt = btnIzvozTxt;
    this.btnPaste = btnPaste;
    this.btnPodesavanja = btnPodesavanja;
    this.btnPrepis = btnPrepis;
    this.btnRestore = btnRestore;
    this.btnScan = btnScan;
    this.btnScanClose = btnScanClose;
    this.btnShare = btnShare;
    this.btnTorch = btnTorch;
    this.catalogList = catalogList;
    this.chipManjak = chipManjak;
    this.chipNepopisani = chipNepopisani;
    this.chipNepopisano = chipNepopisano;
    this.chipPopisani = chipPopisani;
    this.chipRazlike = chipRazlike;
    this.chipSve = chipSve;
    this.chipSvi = chipSvi;
    this.chipVanredno = chipVanredno;
    this.chipVisak = chipVisak;
    this.inBarkod = inBarkod;
    this.inDodaj = inDodaj;
    this.inIzvozIme = inIzvozIme;
    this.inPrepis = inPrepis;
    this.inScanQty = inScanQty;
    this.inSearchKatalog = inSearchKatalog;
    this.lastList = lastList;
    this.panelKatalog = panelKatalog;
    this.panelPopis = panelPopis;
    this.panelRezultat = panelRezultat;
    this.pnlCenaLag = pnlCenaLag;
    this.previewView = previewView;
    this.resultList = resultList;
    this.scanOverlay = scanOverlay;
    this.scanToast = scanToast;
    this.selDatum = selDatum;
    this.selKol = selKol;
    this.selNaziv = selNaziv;
    this.sessionInfo = sessionInfo;
    this.tabKatalog = tabKatalog;
    this.tabPopis = tabPopis;
    this.tabRezultat = tabRezultat;
    this.totals = totals;
    this.txtBarkodOk = txtBarkodOk;
    this.txtCena = txtCena;
    this.txtJm = txtJm;
    this.txtKolicina = txtKolicina;
    this.txtLager = txtLager;
    this.txtNaziv = txtNaziv;
    this.txtSifra = txtSifra;
    this.txtSlogId = txtSlogId;
  }

  /**
   * Returns the FrameLayout that was bound, which satisfies the ViewBinding contract. The return
   * type is narrowed from View, so callers get the layout type without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the inflated tree is detached. Layout params from a parent
   * are not applied because there is no parent to supply them.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must be non-null, or parent.addView throws
   * NullPointerException. With a null parent and attachToParent false, this behaves exactly like
   * the one-argument overload.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachment, even when attaching is requested. LayoutInflater returns
    // the parent instead of the new view when asked to attach, and bind needs the layout's own
    // root. A non-null parent still gives the root its layout params here.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching is done by hand after inflation. The view handed to bind is therefore the inflated
    // root whether or not it has been added to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // The inflated root goes through the same checks as a view supplied directly to bind. A layout
    // that lacks a required ID fails here, after it may already have been added to parent.
    return bind(root);
  }

  /**
   * Precondition: rootView is the root of an activity_main hierarchy. The result is either a fully
   * populated binding or an exception; null is never returned.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The first view that cannot be found breaks out and is reported by its resource ID.
    int id;
    // The labelled block holds the success path. Each failed lookup uses break to jump past the
    // return to the error code below, with id still holding the resource that was just looked up.
    missingId: {
      // id is updated before every lookup, so when a break happens the error message names the
      // view that was actually missing and not an earlier one.
      id = R.id.btnDodaj;
      // findChildViewById searches the descendants of rootView and yields null when no view has
      // this ID. The generic result is cast to the declared field type, so a view with the right
      // ID but an incompatible class throws ClassCastException here instead of reaching the
      // missing-view path.
      MaterialButton btnDodaj = ViewBindings.findChildViewById(rootView, id);
      // For example, if btnDodaj is found but btnEmail is not, execution breaks while id equals
      // R.id.btnEmail. The message then ends with that resource's name, and none of the later IDs
      // are checked.
      if (btnDodaj == null) {
        break missingId;
      }

      id = R.id.btnEmail;
      MaterialButton btnEmail = ViewBindings.findChildViewById(rootView, id);
      if (btnEmail == null) {
        break missingId;
      }

      id = R.id.btnExportCsv;
      MaterialButton btnExportCsv = ViewBindings.findChildViewById(rootView, id);
      if (btnExportCsv == null) {
        break missingId;
      }

      id = R.id.btnExportJson;
      MaterialButton btnExportJson = ViewBindings.findChildViewById(rootView, id);
      if (btnExportJson == null) {
        break missingId;
      }

      id = R.id.btnExportTxt;
      MaterialButton btnExportTxt = ViewBindings.findChildViewById(rootView, id);
      if (btnExportTxt == null) {
        break missingId;
      }

      id = R.id.btnImport;
      MaterialButton btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btnIzvozTxt;
      MaterialButton btnIzvozTxt = ViewBindings.findChildViewById(rootView, id);
      if (btnIzvozTxt == null) {
        break missingId;
      }

      id = R.id.btnPaste;
      MaterialButton btnPaste = ViewBindings.findChildViewById(rootView, id);
      if (btnPaste == null) {
        break missingId;
      }

      id = R.id.btnPodesavanja;
      MaterialButton btnPodesavanja = ViewBindings.findChildViewById(rootView, id);
      if (btnPodesavanja == null) {
        break missingId;
      }

      id = R.id.btnPrepis;
      MaterialButton btnPrepis = ViewBindings.findChildViewById(rootView, id);
      if (btnPrepis == null) {
        break missingId;
      }

      id = R.id.btnRestore;
      MaterialButton btnRestore = ViewBindings.findChildViewById(rootView, id);
      if (btnRestore == null) {
        break missingId;
      }

      id = R.id.btnScan;
      MaterialButton btnScan = ViewBindings.findChildViewById(rootView, id);
      if (btnScan == null) {
        break missingId;
      }

      id = R.id.btnScanClose;
      MaterialButton btnScanClose = ViewBindings.findChildViewById(rootView, id);
      if (btnScanClose == null) {
        break missingId;
      }

      id = R.id.btnShare;
      MaterialButton btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.btnTorch;
      MaterialButton btnTorch = ViewBindings.findChildViewById(rootView, id);
      if (btnTorch == null) {
        break missingId;
      }

      // From here the lookups move on from buttons to other widget types. Each local variable's
      // declared type must match the corresponding constructor parameter and field.
      id = R.id.catalogList;
      RecyclerView catalogList = ViewBindings.findChildViewById(rootView, id);
      if (catalogList == null) {
        break missingId;
      }

      id = R.id.chipManjak;
      MaterialButton chipManjak = ViewBindings.findChildViewById(rootView, id);
      if (chipManjak == null) {
        break missingId;
      }

      id = R.id.chipNepopisani;
      MaterialButton chipNepopisani = ViewBindings.findChildViewById(rootView, id);
      if (chipNepopisani == null) {
        break missingId;
      }

      id = R.id.chipNepopisano;
      MaterialButton chipNepopisano = ViewBindings.findChildViewById(rootView, id);
      if (chipNepopisano == null) {
        break missingId;
      }

      id = R.id.chipPopisani;
      MaterialButton chipPopisani = ViewBindings.findChildViewById(rootView, id);
      if (chipPopisani == null) {
        break missingId;
      }

      id = R.id.chipRazlike;
      MaterialButton chipRazlike = ViewBindings.findChildViewById(rootView, id);
      if (chipRazlike == null) {
        break missingId;
      }

      id = R.id.chipSve;
      MaterialButton chipSve = ViewBindings.findChildViewById(rootView, id);
      if (chipSve == null) {
        break missingId;
      }

      id = R.id.chipSvi;
      MaterialButton chipSvi = ViewBindings.findChildViewById(rootView, id);
      if (chipSvi == null) {
        break missingId;
      }

      id = R.id.chipVanredno;
      MaterialButton chipVanredno = ViewBindings.findChildViewById(rootView, id);
      if (chipVanredno == null) {
        break missingId;
      }

      id = R.id.chipVisak;
      MaterialButton chipVisak = ViewBindings.findChildViewById(rootView, id);
      if (chipVisak == null) {
        break missingId;
      }

      // The six EditText lookups follow. Each one is required, exactly like the buttons before
      // them.
      id = R.id.inBarkod;
      EditText inBarkod = ViewBindings.findChildViewById(rootView, id);
      if (inBarkod == null) {
        break missingId;
      }

      id = R.id.inDodaj;
      EditText inDodaj = ViewBindings.findChildViewById(rootView, id);
      if (inDodaj == null) {
        break missingId;
      }

      id = R.id.inIzvozIme;
      EditText inIzvozIme = ViewBindings.findChildViewById(rootView, id);
      if (inIzvozIme == null) {
        break missingId;
      }

      id = R.id.inPrepis;
      EditText inPrepis = ViewBindings.findChildViewById(rootView, id);
      if (inPrepis == null) {
        break missingId;
      }

      id = R.id.inScanQty;
      EditText inScanQty = ViewBindings.findChildViewById(rootView, id);
      if (inScanQty == null) {
        break missingId;
      }

      id = R.id.inSearchKatalog;
      EditText inSearchKatalog = ViewBindings.findChildViewById(rootView, id);
      if (inSearchKatalog == null) {
        break missingId;
      }

      id = R.id.lastList;
      RecyclerView lastList = ViewBindings.findChildViewById(rootView, id);
      if (lastList == null) {
        break missingId;
      }

      // The panels are looked up like any other view. They are required even though they are only
      // containers, so a missing panel also stops construction.
      id = R.id.panelKatalog;
      LinearLayout panelKatalog = ViewBindings.findChildViewById(rootView, id);
      if (panelKatalog == null) {
        break missingId;
      }

      id = R.id.panelPopis;
      LinearLayout panelPopis = ViewBindings.findChildViewById(rootView, id);
      if (panelPopis == null) {
        break missingId;
      }

      id = R.id.panelRezultat;
      LinearLayout panelRezultat = ViewBindings.findChildViewById(rootView, id);
      if (panelRezultat == null) {
        break missingId;
      }

      id = R.id.pnlCenaLag;
      LinearLayout pnlCenaLag = ViewBindings.findChildViewById(rootView, id);
      if (pnlCenaLag == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.resultList;
      RecyclerView resultList = ViewBindings.findChildViewById(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      // scanOverlay is a FrameLayout child and is distinct from the root FrameLayout. A missing
      // overlay is reported by its own ID.
      id = R.id.scanOverlay;
      FrameLayout scanOverlay = ViewBindings.findChildViewById(rootView, id);
      if (scanOverlay == null) {
        break missingId;
      }

      id = R.id.scanToast;
      TextView scanToast = ViewBindings.findChildViewById(rootView, id);
      if (scanToast == null) {
        break missingId;
      }

      id = R.id.selDatum;
      TextView selDatum = ViewBindings.findChildViewById(rootView, id);
      if (selDatum == null) {
        break missingId;
      }

      id = R.id.selKol;
      TextView selKol = ViewBindings.findChildViewById(rootView, id);
      if (selKol == null) {
        break missingId;
      }

      id = R.id.selNaziv;
      TextView selNaziv = ViewBindings.findChildViewById(rootView, id);
      if (selNaziv == null) {
        break missingId;
      }

      id = R.id.sessionInfo;
      TextView sessionInfo = ViewBindings.findChildViewById(rootView, id);
      if (sessionInfo == null) {
        break missingId;
      }

      id = R.id.tabKatalog;
      MaterialButton tabKatalog = ViewBindings.findChildViewById(rootView, id);
      if (tabKatalog == null) {
        break missingId;
      }

      id = R.id.tabPopis;
      MaterialButton tabPopis = ViewBindings.findChildViewById(rootView, id);
      if (tabPopis == null) {
        break missingId;
      }

      id = R.id.tabRezultat;
      MaterialButton tabRezultat = ViewBindings.findChildViewById(rootView, id);
      if (tabRezultat == null) {
        break missingId;
      }

      id = R.id.totals;
      TextView totals = ViewBindings.findChildViewById(rootView, id);
      if (totals == null) {
        break missingId;
      }

      id = R.id.txtBarkodOk;
      TextView txtBarkodOk = ViewBindings.findChildViewById(rootView, id);
      if (txtBarkodOk == null) {
        break missingId;
      }

      id = R.id.txtCena;
      TextView txtCena = ViewBindings.findChildViewById(rootView, id);
      if (txtCena == null) {
        break missingId;
      }

      id = R.id.txtJm;
      TextView txtJm = ViewBindings.findChildViewById(rootView, id);
      if (txtJm == null) {
        break missingId;
      }

      id = R.id.txtKolicina;
      TextView txtKolicina = ViewBindings.findChildViewById(rootView, id);
      if (txtKolicina == null) {
        break missingId;
      }

      id = R.id.txtLager;
      TextView txtLager = ViewBindings.findChildViewById(rootView, id);
      if (txtLager == null) {
        break missingId;
      }

      id = R.id.txtNaziv;
      TextView txtNaziv = ViewBindings.findChildViewById(rootView, id);
      if (txtNaziv == null) {
        break missingId;
      }

      id = R.id.txtSifra;
      TextView txtSifra = ViewBindings.findChildViewById(rootView, id);
      if (txtSifra == null) {
        break missingId;
      }

      // Last lookup of the sequence. Reaching the return below means all required views were
      // found.
      id = R.id.txtSlogId;
      TextView txtSlogId = ViewBindings.findChildViewById(rootView, id);
      if (txtSlogId == null) {
        break missingId;
      }

      // The cast of rootView to FrameLayout happens only after all lookups succeed. A root of
      // another type passes every check above and then throws ClassCastException here. Arguments
      // must stay in the same order as the constructor's parameter list.
      return new ActivityMainBinding((FrameLayout) rootView, btnDodaj, btnEmail, btnExportCsv,
          btnExportJson, btnExportTxt, btnImport, btnIzvozTxt, btnPaste, btnPodesavanja,
          btnPrepis, btnRestore, btnScan, btnScanClose, btnShare, btnTorch, catalogList,
          chipManjak, chipNepopisani, chipNepopisano, chipPopisani, chipRazlike, chipSve,
          chipSvi, chipVanredno, chipVisak, inBarkod, inDodaj, inIzvozIme, inPrepis, inScanQty,
          inSearchKatalog, lastList, panelKatalog, panelPopis, panelRezultat, pnlCenaLag,
          previewView, resultList, scanOverlay, scanToast, selDatum, selKol, selNaziv,
          sessionInfo, tabKatalog, tabPopis, tabRezultat, totals, txtBarkodOk, txtCena, txtJm,
          txtKolicina, txtLager, txtNaziv, txtSifra, txtSlogId);
    }
    // Reached only through a break, so id always holds a resource ID that was looked up above.
    // getResourceName turns it into the package, type and entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, which keeps the @NonNull promise on bind and on both
    // inflate methods.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
