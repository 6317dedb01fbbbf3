/*
 * Dagger singleton component built from AppModule, used only to inject dependencies into a
 * BasePresenter.
 */
package com.example.computer.starterandroid.di

import com.example.computer.starterandroid.base.mvp.BasePresenter

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(AppModule::class))
interface AppComponent {

    fun inject(presenter: BasePresenter)

}
