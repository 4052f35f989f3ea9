package rs.digi.popis;

public final class R {
    private R() {}

    public static final class id {
        private id() {}
        public static int panelPopis=2131231120, panelRezultat=2131231121, tabPopis=2131231227, tabRezultat=2131231228,
            tabKatalog=2131231225, inDatum=2131230988, inMagacin=2131230992, inLogin=2131230991, inPass=2131230993, inApiBase=2131230986, inToken=2131230997,
            btnFetchDigi=2131230830, selDatum=2131231180, rowTitle=2131231156, rowSub=2131231155, rowActions=2131231153, btnDec=2131230824, rowQty=2131231154, btnInc=2131230832;
        public static int catalogList=2131230849, inBarkod=2131230987, btnDodaj=2131230825, inPrepis=2131230994, btnPrepis=2131230837;
        public static int btnExportTxt=2131230829, btnExportCsv=2131230827, btnExportJson=2131230828, btnEmail=2131230826, btnShare=2131230842;
        public static int resultList=2131231146, chipSvi=2131230867, chipRazlike=2131230865, chipVisak=2131230869, chipManjak=2131230861, chipNepopisani=2131230862;
        public static int btnPaste=2131230835, btnImport=2131230831,
            btnNewPopis=2131230834, chipVanredno=2131230868, previewView=2131231139, btnTorch=2131230843,
            scanOverlay=2131231162, sessionInfo=2131231186, lastList=2131231009, btnScan=2131230840, btnScanClose=2131230841, scanToast=2131231163, chipSve=2131230866,
            btnSample=2131230839, btnRestore=2131230838;
            public static int btnClearCatalog=2131230823;
            public static int btnPodesavanja=2131230836;
            public static int inIzvozIme=2131230990, btnIzvozTxt=2131230833;
        public static int chipPopisani=2131230864, chipNepopisano=2131230863;
        public static int txtSifra=2131231284, txtNaziv=2131231283, txtJm=2131231280, txtBarkodOk=2131231278, txtCena=2131231279,
            txtLager=2131231282, txtKolicina=2131231281, txtSlogId=2131231285, pnlCenaLag=2131231134;
        public static int inSearchKatalog=2131230996;
            public static int inScanQty=2131230995;
            public static int selNaziv=2131231182;
            public static int selKol=2131231181;
        public static int inDodaj=2131230989;
        public static int panelKatalog=2131231119, catalogStats=2131230850;
        public static int totals=2131231265;
    }
    public static final class string {
        private string() {}
        public static int app_name=2131689500;
        public static int tab_popis=2131689697, tab_rezultat=2131689698, tab_katalog=2131689696, hint_pretraga=2131689556, hint_barkod=2131689554, hint_ime=2131689555,
            btn_dodaj=2131689508, btn_prepis=2131689509,
            f_svi=2131689549, f_nepopisani=2131689547, f_popisani=2131689548, export_txt=2131689545, export_csv=2131689543, export_json=2131689544,
            share=2131689692, send_email=2131689691, paste_text=2131689675, import_file=2131689558;
        public static int new_popis=2131689673, scan=2131689685, scan_close=2131689686,
            sample=2131689684, restore=2131689683;
            public static int clear_catalog=2131689521;
            public static int podesavanja=2131689680;
            public static int izvoz_popisa=2131689560;
        public static int poslednje=2131689682, lbl_sifra=2131689571, lbl_id=2131689565, lbl_barkod=2131689562, lbl_ime=2131689566, lbl_jm=2131689567,
            lbl_cena=2131689563, lbl_lager=2131689569, lbl_kolicina=2131689568, lbl_dodaj=2131689564, lbl_prepis=2131689570,
            camera_permission=2131689517, lampa=2131689561;
            public static int pogresna_kolicina=2131689681;
            public static int nema_artikla=2131689672;
        public static int fetch_digi=2131689552;
    }
    public static final class layout {
        private layout() {}
        public static int activity_main=2131427356, item_row=2131427376, dialog_settings=2131427373;
    }
    public static final class xml {
        private xml() {}
        public static int file_paths=2131886080;
    }
    public static final class color {
        private color() {}
        public static int bg=2131034147, card=2131034161, border=2131034149, accent=2131034137, accent2=2131034138, fg=2131034223, muted=2131034883,
            warn=2131034911, ok=2131034886, err=2131034219, white=2131034912, black=2131034148, top_bar=2131034909, border_soft=2131034150, manjak=2131034663, visak=2131034910, extra_bg=2131034222;
    }
    public static final class drawable {
        private drawable() {}
        public static int dot_online=2131165339, bg_card=2131165305, scan_frame=2131165433, bg_extra=2131165306;
    }
    public static final class mipmap { private mipmap() {} public static int ic_launcher=2131558400; }
    public static final class style {
        private style() {}
        public static int Popis_Button_Ghost=2131755332, Popis_Button_Primary=2131755333, Theme_DigiPopis=2131755563,
            Popis_Chip=2131755334, Popis_Chip_Active=2131755335;
    }
}
