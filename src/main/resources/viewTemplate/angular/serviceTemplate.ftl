/**
 * ${js.title} 服务，调用网关 /ape/api
 * @author ${js.authorName} ${js.time}
 */
angular.module('${js.appName}').factory('${js.busiName}Service', ['$http', function ($http) {
    var api = '/ape/api';
    function byId(id) {
        var params = {};
        params['${js.idColName}'] = id;
        return params;
    }
    return {
        queryAll: function (params) {
            return $http.get(api + '${js.queryAllUrl}', {params: params});
        },
        add: function (item) {
            return $http.get(api + '${js.addUrl}', {params: item});
        },
        modifyById: function (item) {
            return $http.get(api + '${js.modifyUrl}', {params: item});
        },
        delById: function (id) {
            return $http.get(api + '${js.deleteByIdUrl}', {params: byId(id)});
        },
        getById: function (id) {
            return $http.get(api + '${js.getByIdUrl}', {params: byId(id)});
        }
    };
}]);
