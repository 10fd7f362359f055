package uk.co.senab.photoview;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020091;
    }
    public static final class string {
        public static final int app_name=0x7f06004c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090002;
        public static final int AppTheme=0x7f090048;
    }
}
