package com.fendavan.custom;

/**
 * Base of the list fragments with action bar menus.
 */
public abstract class PWSherlockFragment extends PWFragment {
}
