package com.bradatra.ddw.mewa;

public final class R {
        public static final class mipmap {
                public static final int ic_launcher=0x7f010000;
            }
        public static final class string {
                public static final int app_name=0x7f020000;
                public static final int done=0x7f020001;
                public static final int go=0x7f020002;
                public static final int next=0x7f020003;
                public static final int search=0x7f020004;
                public static final int send=0x7f020005;
            }
    }
