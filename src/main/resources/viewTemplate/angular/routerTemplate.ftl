/**
 * ${js.title} 路由
 * @author ${js.authorName} ${js.time}
 */
angular.module('${js.appName}').config(['$stateProvider', function ($stateProvider) {
    $stateProvider
        .state('${js.fullBusiState}', {url: '/${js.busiName}', abstract: true, template: '<div ui-view></div>'})
        .state('${js.fullBusiState}.list', {url: '/list', templateUrl: '/ape/view${js.busiBasePath}/list/index.html', controller: '${js.busiName}ListController'})
        .state('${js.fullBusiState}.add', {url: '/add', templateUrl: '/ape/view${js.busiBasePath}/add/index.html', controller: '${js.busiName}AddController'})
        .state('${js.fullBusiState}.modify', {url: '/modify/:id', templateUrl: '/ape/view${js.busiBasePath}/modify/index.html', controller: '${js.busiName}ModifyController'});
}]);
