/*
 * Gives BaseFragment the second name ThemedFragment in this package.
 */
package ui

typealias ThemedFragment = learn.english.lango.presentation.base.BaseFragment
