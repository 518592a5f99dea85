/*
 * Declares a support-library Fragment subclass that adds no members.
 */
package com.sylalio.kdw.fragment;

import android.support.v4.app.Fragment;

public class RemindSelectFragment extends Fragment
{
}
