package com.pridatra.videolivetv.activities;

public class ProfileActivity extends BaseNoFragmentActivity {
}
