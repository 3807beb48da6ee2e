package learn.english.lango.presentation.main

import androidx.appcompat.app.AppCompatActivity
import learn.english.lango.R

/** Hosts graph_root in navHostFragmentRoot; its first screen is GDPR. */
class MainActivity : AppCompatActivity(R.layout.activity_main)
