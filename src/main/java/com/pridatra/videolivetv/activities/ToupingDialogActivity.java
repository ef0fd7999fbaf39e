package com.pridatra.videolivetv.activities;

public class ToupingDialogActivity extends BaseNoFragmentActivity {
}
