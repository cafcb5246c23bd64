package com.drarezo.session.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.drarezo.im.api.model.IMSession

class SessionModel : ViewModel() {
    private var list: MutableLiveData<List<IMSession>>? = null

    fun getList(): LiveData<List<IMSession>> {
        if (list == null) {
            list = MutableLiveData()
            loadList()
        }
        return list as LiveData<List<IMSession>>
    }

    fun updateList(list: List<IMSession>) {

    }

    public override fun onCleared() {
        super.onCleared()
    }

    private fun loadList(

    ) {

    }
}
