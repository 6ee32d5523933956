package com.mb.dt;

public final class R {
    public static final class styleable {
        public static final int[] SlidingMenu = new int[] {
                2130771968, 2130771969, 2130771970,
                2130771971, 2130771972, 2130771973,
                2130771974, 2130771975, 2130771976,
                2130771977, 2130771978, 2130771979,
                2130771980, 2130771981
        };

        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_selectorDrawable = 13;

        public static final int[] StaggeredGridView = new int[] {
                2130771982, 2130771983, 2130771984,
                2130771985, 2130771986,
                2130771987, 2130771988, 2130771989
        };
        public static final int StaggeredGridView_column_count = 0;
        public static final int StaggeredGridView_column_count_portrait = 1;
        public static final int StaggeredGridView_column_count_landscape = 2;
        public static final int StaggeredGridView_item_margin = 3;
        public static final int StaggeredGridView_grid_paddingLeft = 4;
        public static final int StaggeredGridView_grid_paddingRight = 5;
        public static final int StaggeredGridView_grid_paddingTop = 6;
        public static final int StaggeredGridView_grid_paddingBottom = 7;
        public static final int[] PullToRefresh = new int[] {
                2130771990,  // 0
                2130771991,  // 1
                2130771992,  // 2
                2130771993,  // 3
                2130771994,  // 4
                2130771995,  // 5
                2130771996,  // 6
                2130771997,  // 7
                2130771998,  // 8
                2130771999,  // 9

                2130772000,  // 10
                2130772001,  // 11
                2130772002,  // 12
                2130772003,  // 13
                2130772004,  // 14
                2130772005,  // 15
                2130772006,  // 16
                2130772007,  // 17
                2130772008   // 18

        };
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int[] RecyclingImageView = {2130772009, 2130772010};
        public static final int RecyclingImageView_roundWidth=0;
        public static final int RecyclingImageView_roundHeight=1;
        public static final int[] MovieRecorderView = {2130772026, 2130772027, 2130772028, 2130772029};
        public static final int MovieRecorderView_is_open_camera=0;
        public static final int MovieRecorderView_record_max_time=1;
        public static final int MovieRecorderView_width=2;
        public static final int MovieRecorderView_height=3;
        public static final int[] CircleImageView = {2130772019, 2130772020};
        public static final int CircleImageView_border_width=0;
        public static final int CircleImageView_border_color=1;
        public static final int[] DeterminateCircleProgress = {2130772011, 2130772012, 2130772013, 2130772014};
        public static final int DeterminateCircleProgress_textSize=0;
        public static final int DeterminateCircleProgress_textColor=1;
        public static final int DeterminateCircleProgress_drawableBars=2;
        public static final int DeterminateCircleProgress_drawableBarsFilled=3;
        public static final int[] MaskImage = {2130772021, 2130772022};
        public static final int MaskImage_mask_image=0;
        public static final int MaskImage_mask_image_click=1;
        public static final int[] NoticeView = {2130772023, 2130772024, 2130772025};
        public static final int NoticeView_notice_img=0;
        public static final int NoticeView_notice_msg=1;
        public static final int NoticeView_notice_bg=2;
        public static final int[] facepanelStyle = {2130772016, 2130772017, 2130772018};
        public static final int facepanelStyle_tabSpiltColor=0;
        public static final int facepanelStyle_bottomTabCheckedTextColor=1;
        public static final int facepanelStyle_bottomTabunCheckedTextColor=2;
        // 16843033 is android:src
        public static final int[] giftView = {16843033, 2130772015};
        public static final int giftView_android_src=0;
        public static final int giftView_gifPath=1;
    }
}
