/*
 * Hosts the home screen. It tints the status and navigation bars on Lollipop and later, puts
 * ConnectionFragment in fragmentHostView at start, and swaps a new fragment into that host for
 * each bottom navigation selection. The album and about items map to their own fragments, and any
 * other item falls back to the connection screen. setBottomNavDisplay lets fragments such as
 * AlbumFragment hide the navigation bar.
 */
package com.renvofen.ui.home

import android.os.Build
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.renvofen.lton.R
import com.renvofen.ui.BaseFragment

class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Silences the deprecation warning for the getColor call that takes no theme.
        @Suppress("DEPRECATION")
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            window.statusBarColor = resources.getColor(R.color.main_color)
            window.navigationBarColor = window.statusBarColor
        }

        setContentView(R.layout.activity_home)
        //默认显示连接界面
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragmentHostView, ConnectionFragment())
            .commit()
        findViewById<BottomNavigationView>(com.pixstar.GPCamDemo.R.id.bottomNavView).setOnNavigationItemSelectedListener {
            val fragment: BaseFragment = when(it.itemId){
                R.id.menu_item_album -> {
                    AlbumFragment()
                }
                R.id.menu_item_about ->{
                    AboutFragment()
                }
                else->{
                    ConnectionFragment()
                }
            }
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentHostView, fragment)
                .commit()
            // Returning true lets the navigation view mark the tapped item as selected.
            true
        }
    }

    fun setBottomNavDisplay(display:Boolean){
        findViewById<BottomNavigationView>(com.pixstar.GPCamDemo.R.id.bottomNavView).apply {
            visibility = if(display) View.VISIBLE else View.GONE
        }
    }
}
