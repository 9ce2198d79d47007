/*
 * ButterKnife injector for MainActivity: inject looks up the required main_toolbar view and stores
 * it in mToolbar, which fails if the view is missing, and reset sets the field back to null.
 */
package com.zennoza.pdfconverterpro.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.zennoza.pdfconverterpro.R;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.main_toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) view;
  }

  public static void reset(MainActivity target) {
    target.mToolbar = null;
  }
}
