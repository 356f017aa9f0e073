{"result":{"content":{"address_detail":{"province":"广东省","city":"深圳市"}}}}
