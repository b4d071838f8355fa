package com.pingan.pabrlib.fragment;

import androidx.fragment.app.Fragment;

/**
 * Page with the authorisation agreement, opened from the guide page.
 */
public class AuthAgreementFragment extends Fragment {
}
