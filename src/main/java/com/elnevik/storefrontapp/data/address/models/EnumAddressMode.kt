package com.elnevik.storefrontapp.data.address.models

/** Whether the address screen adds a new address or edits the one it was given. */
enum class EnumAddressMode { AddAddress, EditAddress }
