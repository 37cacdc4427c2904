package com.brivoro.phototimer;

public final class R {
    public static final class xml {
        public static final int pref_about = 0x7f040000;
        public static final int pref_camera = 0x7f040001;
        public static final int pref_common = 0x7f040002;
        public static final int pref_constraint = 0x7f040003;
        public static final int pref_headers = 0x7f040004;
        public static final int pref_main_screen = 0x7f040005;
        public static final int pref_profile = 0x7f040006;
        public static final int pref_time = 0x7f040007;
    }
    public static final class style {
        public static final int AppTheme = 0x7f090000;
        public static final int ButtonStartStop = 0x7f090001;
        public static final int llHorizontal = 0x7f090002;
        public static final int paramLabels = 0x7f090003;
        public static final int paramSpinners = 0x7f090004;
    }
    public static final class string {
        public static final int aboutFragmentSummary = 0x7f080000;
        public static final int aboutFragmentTitle = 0x7f080001;
        public static final int acceptTitle = 0x7f080002;
        public static final int actionSelectProfile = 0x7f080003;
        public static final int actionToggleScreen = 0x7f080004;
        public static final int action_profile = 0x7f080005;
        public static final int action_screen = 0x7f080006;
        public static final int action_settings = 0x7f080007;
        public static final int allFiles = 0x7f080008;
        public static final int alreadyFavorite = 0x7f080009;
        public static final int andFolder = 0x7f08000a;
        public static final int appVersion = 0x7f08000b;
        public static final int app_name = 0x7f08000c;
        public static final int backResolution = 0x7f08000d;
        public static final int button_start = 0x7f08000e;
        public static final int button_stop = 0x7f08000f;
        public static final int cameraAll = 0x7f080010;
        public static final int cameraBack = 0x7f080011;
        public static final int cameraBackSummary = 0x7f080012;
        public static final int cameraFocusEnable = 0x7f080013;
        public static final int cameraFocusEnableSummary = 0x7f080014;
        public static final int cameraFragmentSummary = 0x7f080015;
        public static final int cameraFragmentTitle = 0x7f080016;
        public static final int cameraFront = 0x7f080017;
        public static final int cameraFrontSummary = 0x7f080018;
        public static final int cameraMakePhotoError = 0x7f080019;
        public static final int cameraOpenError = 0x7f08001a;
        public static final int cameraUse = 0x7f08001b;
        public static final int cancel = 0x7f08001c;
        public static final int checked = 0x7f08001d;
        public static final int commonFragmentSummary = 0x7f08001e;
        public static final int commonFragmentTitle = 0x7f08001f;
        public static final int conditionFragmentSummary = 0x7f080020;
        public static final int conditionFragmentTitle = 0x7f080021;
        public static final int createNewPreferences = 0x7f080022;
        public static final int currentCamera = 0x7f080023;
        public static final int currentChoose = 0x7f080024;
        public static final int currentView = 0x7f080025;
        public static final int deleteCurrentPreferences = 0x7f080026;
        public static final int deleteEmptyFolders = 0x7f080027;
        public static final int deleted = 0x7f080028;
        public static final int developers = 0x7f080029;
        public static final int empty = 0x7f08002a;
        public static final int emptyFolder = 0x7f08002b;
        public static final int emptyScreen = 0x7f08002c;
        public static final int exitTitle = 0x7f08002d;
        public static final int files = 0x7f08002e;
        public static final int firstFile = 0x7f08002f;
        public static final int folderFiles = 0x7f080030;
        public static final int folderNotExist = 0x7f080031;
        public static final int frontResolution = 0x7f080032;
        public static final int hello_world = 0x7f080033;
        public static final int inputNewFileNamePreferences = 0x7f080034;
        public static final int interval = 0x7f080035;
        public static final int lastFile = 0x7f080036;
        public static final int lastPhoto = 0x7f080037;
        public static final int lorem_ipsum = 0x7f080038;
        public static final int mainScreenFragmentSummary = 0x7f080039;
        public static final int mainScreenFragmentTitle = 0x7f08003a;
        public static final int makePhotos = 0x7f08003b;
        public static final int messageCreateFilePreferences = 0x7f08003c;
        public static final int messageDeleteDefaultFilePreferences = 0x7f08003d;
        public static final int messageDeleteFilePreferences = 0x7f08003e;
        public static final int messageEmptyFilePreferences = 0x7f08003f;
        public static final int messageEqualFilePreferences = 0x7f080040;
        public static final int messageErrorCreateFilePreferences = 0x7f080041;
        public static final int messageErrorDeleteFilePreferences = 0x7f080042;
        public static final int messageErrorType = 0x7f080043;
        public static final int newPreferences = 0x7f080044;
        public static final int no = 0x7f080045;
        public static final int noDelete = 0x7f080046;
        public static final int noFavote = 0x7f080047;
        public static final int noFilemanagerInstalled = 0x7f080048;
        public static final int openPhotoFolder = 0x7f080049;
        public static final int photoAmount = 0x7f08004a;
        public static final int photoAmountEnable = 0x7f08004b;
        public static final int photoAmountEnableSummary = 0x7f08004c;
        public static final int photoDeleteDisableSummary = 0x7f08004d;
        public static final int photoDeleteEnable = 0x7f08004e;
        public static final int photoDeleteEnableSummary = 0x7f08004f;
        public static final int photoFragmentSummary = 0x7f080050;
        public static final int photoFragmentTitle = 0x7f080051;
        public static final int photoInterval = 0x7f080052;
        public static final int photoSize = 0x7f080053;
        public static final int photoSizeEnable = 0x7f080054;
        public static final int photoSizeEnableSummary = 0x7f080055;
        public static final int pref_cameraBackEnable = 0x7f080056;
        public static final int pref_cameraBackResolution = 0x7f080057;
        public static final int pref_cameraFocusEnable = 0x7f080058;
        public static final int pref_cameraFrontEnable = 0x7f080059;
        public static final int pref_cameraFrontResolution = 0x7f08005a;
        public static final int pref_currentView = 0x7f08005b;
        public static final int pref_photoAmount = 0x7f08005c;
        public static final int pref_photoAmountEnable = 0x7f08005d;
        public static final int pref_photoDeleteEnable = 0x7f08005e;
        public static final int pref_photoInterval = 0x7f08005f;
        public static final int pref_photoSize = 0x7f080060;
        public static final int pref_photoSizeEnable = 0x7f080061;
        public static final int pref_timerInterval = 0x7f080062;
        public static final int pref_timerIntervalEnable = 0x7f080063;
        public static final int pref_timerWakeupEnable = 0x7f080064;
        public static final int preferences = 0x7f080065;
        public static final int preferencesName = 0x7f080066;
        public static final int profileFragmentSummary = 0x7f080067;
        public static final int profileFragmentTitle = 0x7f080068;
        public static final int profilePreferences = 0x7f080069;
        public static final int questionDelete = 0x7f08006a;
        public static final int questionDeleteChecked = 0x7f08006b;
        public static final int questionDeleteCurrentPreferences = 0x7f08006c;
        public static final int removeCurrentPreferences = 0x7f08006d;
        public static final int serviceIsRunning = 0x7f08006e;
        public static final int serviceName = 0x7f08006f;
        public static final int smiles = 0x7f080070;
        public static final int timer = 0x7f080071;
        public static final int timerEnableSummary = 0x7f080072;
        public static final int timerInterval = 0x7f080073;
        public static final int timerWakeupEnable = 0x7f080074;
        public static final int timerWakeupEnableSummaryOff = 0x7f080075;
        public static final int timerWakeupEnableSummaryOn = 0x7f080076;
        public static final int title_activity_browse = 0x7f080077;
        public static final int title_activity_delete = 0x7f080078;
        public static final int title_activity_picture = 0x7f080079;
        public static final int title_activity_settings = 0x7f08007a;
        public static final int unchecked = 0x7f08007b;
        public static final int yes = 0x7f08007c;
    }
    public static final class menu {
        public static final int main_activity_actions = 0x7f0a0000;
        public static final int menu_browse = 0x7f0a0001;
    }
    public static final class layout {
        public static final int activity_delete = 0x7f030000;
        public static final int activity_main = 0x7f030001;
        public static final int activity_picture = 0x7f030002;
        public static final int activity_settings = 0x7f030003;
        public static final int frag_browse_slide_page = 0x7f030004;
        public static final int frag_camera_back = 0x7f030005;
        public static final int frag_camera_current = 0x7f030006;
        public static final int frag_camera_front = 0x7f030007;
        public static final int frag_empty = 0x7f030008;
        public static final int frag_last_photo = 0x7f030009;
        public static final int frag_photo_folder = 0x7f03000a;
    }
    public static final class id {
        public static final int actionFragment = 0x7f0b0017;
        public static final int action_profile = 0x7f0b0019;
        public static final int action_screen = 0x7f0b0018;
        public static final int action_settings = 0x7f0b001a;
        public static final int allFiles = 0x7f0b0001;
        public static final int checked = 0x7f0b0002;
        public static final int content = 0x7f0b000d;
        public static final int currentCameraFragment = 0x7f0b000f;
        public static final int favoriteIcon = 0x7f0b000b;
        public static final int fileName = 0x7f0b000a;
        public static final int fragmentControl = 0x7f0b0005;
        public static final int fragmentCurrentControl = 0x7f0b0010;
        public static final int lastPhotoName = 0x7f0b0014;
        public static final int lastPhotoView = 0x7f0b0013;
        public static final int listView = 0x7f0b000c;
        public static final int noDelete = 0x7f0b0004;
        public static final int photoFolderList = 0x7f0b0016;
        public static final int photoFolderName = 0x7f0b0015;
        public static final int pictureView = 0x7f0b0009;
        public static final int questionText = 0x7f0b0000;
        public static final int startButton = 0x7f0b0007;
        public static final int startStopButton = 0x7f0b0006;
        public static final int stopButton = 0x7f0b0008;
        public static final int surfaceViewBack = 0x7f0b000e;
        public static final int surfaceViewFront = 0x7f0b0012;
        public static final int textCurrentCamera = 0x7f0b0011;
        public static final int unchecked = 0x7f0b0003;
    }
    public static final class drawable {
        public static final int ic_action_picture = 0x7f020000;
        public static final int ic_action_settings = 0x7f020001;
        public static final int ic_check = 0x7f020002;
        public static final int ic_launcher = 0x7f020003;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
    public static final class color {
        public static final int custom_theme_color = 0x7f070000;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int pref_mainView_entries = 0x7f060000;
        public static final int pref_mainView_values = 0x7f060001;
    }
}
