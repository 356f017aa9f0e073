{"code":0,"data":{"country":"中国","region":"北京市","city":"北京市"}}
